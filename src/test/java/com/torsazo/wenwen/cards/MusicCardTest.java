/*
 * Tests playback from answer cards with Robolectric's MediaPlayer shadow. setUp registers a
 * 200-second track at the replacement server's address and records every MediaPlayer created, so
 * state() reads the newest one. The tests click a card's play or audio button and wait for
 * STARTED. They then check pause and resume, the music bar shown under a later answer, and the
 * player's data source.
 */
package com.torsazo.wenwen.cards;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.torsazo.wenwen.cards.Answers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicCardTest {
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private String track;

    @Before
    public void setUp() {
        track = Host.server().getBaseUrl() + "/music/qingtian.mp3";
        // Registers the source with the shadow, with a duration of 200000 ms and a preparation
        // delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // The create listener is static, so it is cleared here; otherwise it would keep adding
        // players to this test's list.
        ShadowMediaPlayer.setCreateListener(null);
        Host.reset();
    }

    private State state() {
        // Reads the last player created, since more than one may exist; it throws if none was
        // created.
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    /** music_one: play, pause, play; the bar shows the track under another answer and brings the music back. */
    @Test
    public void trackPlaysPausesAndTheMusicBarLeadsBack() throws Exception {
        AnswerItem song = item("晴天", "周杰伦");
        song.res_url = track;
        HomeActivity home = show(answer("listview", "music_one", "周杰伦的歌", song));
        View play = home.findViewById(R.id.answer_container).findViewById(R.id.action_button);
        play.performClick();
        // This is waited for rather than asserted, since the player may start after the click
        // returns. Checking isEmpty first keeps state() from indexing an empty list.
        Host.until(() -> !players.isEmpty() && state() == State.STARTED);
        // The second and third clicks take effect at once: pause, then start again.
        play.performClick();
        assertEquals(State.PAUSED, state());
        play.performClick();
        assertEquals(State.STARTED, state());

        // A second answer replaces the card while the track keeps playing. The bar then reads
        // artist-title, taken from the song's content and its title.
        home.showAnswerWithBEResponse(reply(answer("listview", "text_one", "天气", item("晴", "明天晴"))));
        Host.idleFor(100);
        View bar = home.findViewById(R.id.music_bar);
        assertTrue(bar.isShown());
        assertEquals("周杰伦-晴天", ((TextView) bar.findViewById(R.id.content_textview)).getText().toString());

        // Tapping the bar hides it and brings back the music card, with the same player still
        // started.
        bar.performClick();
        Host.idleFor(100);
        assertFalse(bar.isShown());
        TextView title = (TextView) home.findViewById(R.id.answer_container).findViewById(R.id.title_textview);
        assertEquals("晴天", title.getText().toString());
        assertEquals(State.STARTED, state());
    }

    /** text_one: the audio button plays the item's sound. */
    @Test
    public void textAnswerPlaysItsSound() throws Exception {
        AnswerItem text = item("发音", "hello");
        text.res_url = track;
        HomeActivity home = show(answer("listview", "text_one", "hello怎么读", text));
        home.findViewById(R.id.answer_container).findViewById(R.id.footer_imagebutton).performClick();
        Host.until(() -> !players.isEmpty() && state() == State.STARTED);
        // The newest player's source is the item's res_url.
        assertEquals(DataSource.toDataSource(track), shadowOf(players.get(players.size() - 1)).getDataSource());
    }
}
