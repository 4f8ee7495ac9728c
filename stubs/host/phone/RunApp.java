/*
 * Host stand-in: starts the app under Robolectric as the phone would. It registers the provider
 * stand-ins, starts the filter-server stand-in, starts QKSMSApp and MainActivity, prints the text
 * on the screen and saves a picture of it to target/screen.png.
 * Options (system properties): open=0|1|2 opens that home row first; sms.from and sms.text
 * deliver one SMS first, then print the inbox and the lists; filter.allow names senders that the
 * server allows (comma-separated).
 */
package phone;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldazo.cleanmessaginglite.data.DataSMS;
import com.teldazo.cleanmessaginglite.data.DataThread;
import com.teldazo.cleanmessaginglite.ui.MainActivity;

import filter.FilterServer;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Phone.install();
        FilterServer server = new FilterServer(System.getProperty("filter.allow", "").split(","));
        try {
            String from = System.getProperty("sms.from");
            if (from != null) {
                Phone.deliver(from, System.getProperty("sms.text", ""));
                Phone.idleUntil(() -> count("content://sms/inbox") > 0
                        && Realm.getDefaultInstance().where(DataThread.class).findFirst() != null, 10000);
                printInbox();
                printLists();
            }
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String open = System.getProperty("open");
            if (open != null) {
                ListView rows = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                int row = Integer.parseInt(open);
                // The clicked view is a fresh one made by the adapter, not the row shown on screen
                // as a real tap would pass, and the id given is the position rather than the
                // adapter's item id.
                rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("== screen ==");
            print(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved target/screen.png ==");
        } finally {
            server.stop();
        }
    }

    private static int count(String uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void printInbox() {
        System.out.println("== inbox ==");
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"thread_id", "address", "body", "read"}, null, null, null);
        while (cursor.moveToNext()) {
            System.out.println("thread " + cursor.getLong(0) + " from '" + cursor.getString(1) + "': " + cursor.getString(2)
                    + (cursor.getInt(3) == 0 ? " (unread)" : ""));
        }
        cursor.close();
    }

    private static void printLists() {
        System.out.println("== lists (a: caught spam thread, b: spam list, c: white list) ==");
        RealmResults<DataSMS> rows = Realm.getDefaultInstance().where(DataSMS.class).findAll();
        for (int i = 0; i < rows.size(); i++) {
            DataSMS row = rows.get(i);
            System.out.println(row.getType() + " " + row.getNumber() + " thread " + row.getThreadid() + " name " + row.getName());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
