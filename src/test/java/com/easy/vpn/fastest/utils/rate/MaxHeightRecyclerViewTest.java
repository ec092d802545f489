/*
 * Checks that MaxHeightRecyclerView caps its measured height. Twenty rows of 100 px, 2000 px in
 * all, are measured against an exact 300 by 2000 spec. The measured height must equal 150 dp
 * converted to pixels at the current display density.
 */
package com.easy.vpn.fastest.utils.rate;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightRecyclerViewTest {

    @Test
    public void tallContentIsCappedAt150dpOnSmallScreens() {
        Context context = RuntimeEnvironment.getApplication();
        MaxHeightRecyclerView view = new MaxHeightRecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        // Plain 100 by 100 px views with no binding, so only the item count and size affect the
        // measurement.
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // An exact 2000 px height spec would normally fix the height at 2000, so a smaller result
        // shows the view overrides the spec.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));

        float density = context.getResources().getDisplayMetrics().density;
        // Rounds 150 dp to the nearest pixel: at density 1.0 this is 150, at 1.5 it is (int) 225.5
        // = 225.
        assertEquals((int) (150 * density + 0.5f), view.getMeasuredHeight());
    }
}
