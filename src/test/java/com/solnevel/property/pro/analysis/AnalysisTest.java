package com.solnevel.property.pro.analysis;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.account.UserSession;
import com.solnevel.testing.AppTest;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

/** The analysis screens over the stand-in's analysis data, signed in as the agent Alice. */
public abstract class AnalysisTest extends AppTest {

    /** Alice's session, saved as the login saves it; a paid member only when the test says so. */
    static ObjectNode signIn(boolean feeAgent) throws Exception {
        ObjectNode alice = (ObjectNode) BackendServer.current().collection("users").get(0);
        alice.put("fee_agent", feeAgent);
        UserSession.getInstance().saveToken(JsonUtils.getMapper().treeToValue(BackendServer.current().issueToken(alice), Token.class));
        return alice;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of view id in row position of the list, laid out. */
    static String rowText(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == android.R.id.content ? null : text(row, id);
    }
}
