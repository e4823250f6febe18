/*
 * Runs three components directly. ActivityFragment hosts a fragment named by class in its intent
 * and forwards the intent extras as arguments. UserPointMsgBox loads the points for a type given
 * by XML attribute and caches them in SessionCache. SnappingLinearLayoutManager makes a smooth
 * scroll end with the target row at the top.
 */
package com.solnevel.living.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.android.usercenter.fragment.FollowingWritersFragment;
import com.solnevel.living.base.R;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.SnappingLinearLayoutManager;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Parts that nothing in the app starts: each is run from its own class. */
public class UnstartedPartsTest extends AppTest {

    @Test
    public void theFragmentScreenHostsTheNamedFragmentWithItsExtras() {
        // The fragment is named by class in INTENT_KEY_FRAGMENT_NAME; user_id must reach the
        // fragment as an argument.
        ActivityFragment screen = Robolectric.buildActivity(ActivityFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFragment.class)
                        .putExtra("INTENT_KEY_FRAGMENT_NAME", FollowingWritersFragment.class.getName())
                        .putExtra("user_id", 130)).setup().get();
        Fragment hosted = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(hosted instanceof FollowingWritersFragment);
        assertEquals(130, hosted.getArguments().getInt("user_id"));
        assertTrue(hosted.getView().isShown());
    }

    @Test
    public void thePointsBoxShowsTheServersPointsForItsType() throws Exception {
        Activity screen = host();
        // The attribute set supplies nbUserPointType as if the box were inflated from XML.
        UserPointMsgBox box = new UserPointMsgBox(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nbUserPointType, "POST_REVIEW").build());
        TextView points = box.findViewById(R.id.tv_points);
        waitFor(() -> "20".equals(points.getText().toString()));
        // The value is cached under a key that ends with the point type, as an Integer.
        assertEquals(Integer.valueOf(20), SessionCache.getInstance(screen)
                .get("com.solnevel.living.base.point.UserPointMsgBox.USER_POINT_POST_REVIEW", Integer.class));
    }

    @Test
    public void aSmoothScrollSnapsTheRowToTheTop() {
        Activity screen = host();
        // 50 rows of 100 px in a 400 px high frame show 4 rows at a time, so row 30 starts far off
        // screen.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new SnappingLinearLayoutManager(screen));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(position));
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        ((FrameLayout) screen.findViewById(android.R.id.content)).addView(list, new FrameLayout.LayoutParams(480, 400));
        // Idling the looper lets the list lay out before scrolling.
        shadowOf(Looper.getMainLooper()).idle();

        list.smoothScrollToPosition(30);
        // Five seconds of looper time lets the scroll animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View first = list.getChildAt(0);
        assertEquals(30, list.getChildAdapterPosition(first));
        // Top 0 shows the row was snapped to the top. A plain linear layout manager scrolling down
        // would stop with the row at the bottom edge.
        assertEquals(0, first.getTop());
    }
}
