package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sa.gov.brivetra.eservices.vaccination.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenHeaderEntriesAndFooterWithTheGivenTabMarked() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("tab", FooterMainView.Tab.NewsTab);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNotNull(activity.findViewById(R.id.llChildren));
        assertNotNull(activity.findViewById(R.id.llUpcomingVaccinations));
        assertNotNull(activity.findViewById(R.id.llEService));
        assertEquals("0", ((android.widget.TextView) activity.findViewById(R.id.tvUpcomingCount)).getText().toString());

        ImageView news = (ImageView) activity.findViewById(R.id.imgNewsTab);
        assertEquals(R.drawable.ic_tab_list_of_news_hover, shadowOf(news.getDrawable()).getCreatedFromResId());
        assertFalse(activity.findViewById(R.id.llNewsTab).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.llMOHTab).hasOnClickListeners());
    }
}
