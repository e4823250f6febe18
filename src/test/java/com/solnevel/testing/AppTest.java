package com.solnevel.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.inbox.storage.InboxStorage;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.point.model.InviteCode;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.living.base.network.HttpClientProvider;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.base.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/**
 * The program as it runs: the manifest's Application over the backend stand-in. Each test gets a
 * new Application, but these caches are static and would hold the last one's storage (and
 * FileProvider its folders).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimatorShadow.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Also before each test: work a previous test left running may have opened the caches again
     * on its own Application's storage.
     */
    @Before
    @After
    public void dropStaticState() throws Exception {
        // Requests still running answer into the caches they find: let them end first.
        requestsAnswered();
        setStatic(AppPreferences.class, "prefs", null);
        setStatic(SessionCache.class, "instance", null);
        setStatic(InboxStorage.class, "instance", null);
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        // the chat screens' sounds play (Robolectric forgets this after each test)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The requests running have ended, and their answers have reached this test's screens. */
    protected static void requestsAnswered() throws InterruptedException {
        OkHttpClient client = HttpClientProvider.getClient();
        for (int i = 0; client != null && i < 250 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs the user in as the login does: the token the stand-in issues, handed to the login's last step. */
    protected static void signInAs(int userId) throws Exception {
        new LoginPresenter().onLoginSuccess(RuntimeEnvironment.getApplication(), JsonUtils.getMapper()
                .treeToValue(BackendServer.current().issueToken(stored("users", "id", userId)), Token.class), false);
        inviteCodeStored();
    }

    /** The login's last step, the user's invite code, has landed (so none of it runs into the next test). */
    protected static void inviteCodeStored() throws InterruptedException {
        waitFor(() -> SessionCache.getInstance(RuntimeEnvironment.getApplication())
                .get(InviteCode.class.getName(), String.class) != null);
    }

    /** The first record of the stand-in's collection whose field reads value, or null. */
    protected static ObjectNode stored(String collection, String field, Object value) {
        for (JsonNode item : BackendServer.current().collection(collection)) {
            if (item.path(field).asText().equals(String.valueOf(value))) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    /** The last one-time code the backend's SMS and mail gateway sent to this contact. */
    protected static String codeSentTo(String contact) {
        String code = null;
        for (JsonNode sent : BackendServer.current().collection("sms_outbox")) {
            if (sent.path("to").asText().equals(contact)) {
                code = sent.path("code").asText();
            }
        }
        return code;
    }

    /** The view of that id that is shown (a screen may keep hidden copies), or null. */
    protected static <T extends View> T shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts the list, laid out, shows in its rows' views of this id, in row order. */
    protected static List<String> shown(Activity screen, int listId, int textId) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The text of the view of that id: the one shown, where the screen keeps hidden copies. */
    protected static String text(View root, int id) {
        TextView view = shown(root, id);
        return (view != null ? view : (TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The rows the list holds (a LoadMoreAdapter's items, without its footer); -1 while it has no list or adapter. */
    protected static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list == null ? null : list.getAdapter();
        return adapter == null ? -1 : adapter instanceof LoadMoreAdapter ? ((LoadMoreAdapter) adapter).getItems().size() : adapter.getItemCount();
    }

    /** The alert shown last and still showing (a loading dialog may come up after it). */
    protected static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    protected static void confirm() {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen of the app's to start others from, as its screens do. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the app started last, shown: it must be of that class. */
    protected static <T extends Activity> T open(Class<T> type) {
        try {
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
