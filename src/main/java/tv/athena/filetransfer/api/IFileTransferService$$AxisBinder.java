/*
 * Binds IFileTransferService to FileTransferServiceImpl: each buildAxisPoint call returns a new
 * instance and ignores the class argument.
 */
package tv.athena.filetransfer.api;

import app.core.framework.axis.AxisBinder;
import app.core.filetransfer.service.FileTransferServiceImpl;

public final class IFileTransferService$$AxisBinder implements AxisBinder<IFileTransferService> {

    @Override
    public IFileTransferService buildAxisPoint(Class<IFileTransferService> tClass) {
        return new FileTransferServiceImpl();
    }
}
