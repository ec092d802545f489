package app.decode;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stunnel certificate assets (dataA.txt, dataB.txt) are encoded hidden resources. No decoder
 * ships here, so decoding declines; an installed app already has client.pem and server.crt in
 * its files directory, and StunnelManager then never asks for them to be decoded.
 */
public final class AssetDecoder {

    public static InputStream decode(InputStream in) throws IOException {
        in.close();
        throw new IOException("hidden resource: no decoder available");
    }
}
