package com.server.auditor.ssh.client.fragments.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void historySectionListsPastConnectionsUnderTheirDay() throws InterruptedException {
        AppDependencies deps = AppDependencies.getInstance();
        long web = deps.getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", null, null, null));
        long db = deps.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", null, null, null));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        deps.getLastConnectionDbAdapter().add(new LastConnectionDBModel(web, "ssh", format.format(new Date(now - 60_000))));
        deps.getLastConnectionDbAdapter().add(new LastConnectionDBModel(db, "ssh", format.format(new Date(now))));

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        HistoryFragment fragment = new HistoryFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals("db", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.header_text)).getText().toString());
        assertEquals("web", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.header_text)).getText().toString());
    }
}
