/*
 * Drives MainActivity and the bound PlayService through the user's paths. These cover checking and
 * queuing rows, play and pause, prev and next, track end, back and close, notification actions,
 * phone ringing, direct start commands and ad reports. Each test starts from AppHost.start. The
 * helpers click, press back or fire an action, then drain the main looper so the resulting work is
 * done before the assertions.
 */
package jallenor.app.esong31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jallenor.app.esong31.Model.SongData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PlayService service;
    private List<SongData> songs;

    @Before
    public void setUp() {
        controller = AppHost.start();
        activity = controller.get();
        service = AppHost.service;
        // The catalogue that the list shows; tests that queue everything expect [0, 1, 2], so they
        // take it to hold three songs.
        songs = ((MyAppInfo) activity.getApplication()).songDatas;
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Gives null for a row that is not laid out, so these tests need every row on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void tap(View view) {
        view.performClick();
        AppHost.idle();
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    private void back() {
        activity.onBackPressed();
        AppHost.idle();
    }

    private String lyric() {
        return ((TextView) activity.findViewById(R.id.lyric)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the service's notification id; it is null while none is posted, which the
        // ringing test relies on.
        return shadowOf(manager).getNotification(service.NOTINUMBER);
    }

    private void sendAction(int index) throws Exception {
        // The actions run prev, play or pause, then next (see the titles checked in the play
        // test); send fires the PendingIntent as a tap on the notification would.
        notification().actions[index].actionIntent.send();
        AppHost.idle();
    }

    private void callState(int state) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony listeners hear the new state; the number is left empty.
        shadowOf(telephony).setCallState(state, "");
        AppHost.idle();
    }

    @Test
    public void startShowsCatalogueAndBindsPlayService() {
        assertTrue(songs.size() >= 3);
        // The activity holds the very service that AppHost created, so tests may check either one.
        assertSame(service, activity.mService);
        for (int i = 0; i < songs.size(); i++) {
            assertEquals(songs.get(i).getTitle(), ((TextView) row(i).findViewById(R.id.songtitle)).getText().toString());
        }
    }

    @Test
    public void tappingRowsTogglesThemAndPlayQueuesCheckedInOrder() {
        tap(row(2));
        assertTrue(row(2).isSelected());
        tap(row(2));
        assertFalse(row(2).isSelected());
        tap(row(2));
        // Queue order follows row position, not tap order: rows tapped 2 then 0 queue [0, 2].
        tap(row(0));
        assertTrue(row(0).isSelected() && row(2).isSelected() && !row(1).isSelected());
        tap(R.id.play);
        assertEquals(Arrays.asList(0, 2), service.getPlaySongList());
    }

    @Test
    public void selectAllChecksEveryRowThenClearsThem() {
        tap(R.id.selectall);
        for (int i = 0; i < songs.size(); i++) {
            assertTrue(row(i).isSelected());
        }
        tap(R.id.selectall);
        for (int i = 0; i < songs.size(); i++) {
            assertFalse(row(i).isSelected());
        }
    }

    @Test
    public void playQueuesAllSongsPostsNotificationAndShowsLyric() {
        // With no row checked, play queues every song and starts the first.
        tap(R.id.play);
        assertEquals(Arrays.asList(0, 1, 2), service.getPlaySongList());
        assertTrue(service.isPlaying());
        Notification n = notification();
        assertEquals(activity.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(songs.get(0).getTitle(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Prev Pause Next", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
        assertEquals(songs.get(0).getLyric(), lyric());
    }

    @Test
    public void playButtonPausesThenResumesToPlayScreen() {
        tap(R.id.play);
        // Back from the play screen shows the list with play selected while music runs. Tapping
        // play there pauses and turns the middle action to Play; tapping again resumes and reopens
        // the play screen.
        back();
        assertTrue(activity.findViewById(R.id.play).isSelected());
        tap(R.id.play);
        assertFalse(service.isPlaying());
        assertEquals("Play", notification().actions[1].title.toString());
        tap(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(songs.get(0).getLyric(), lyric());
    }

    @Test
    public void tappingRowOrSelectAllAfterRestoreStartsFreshPlaylist() {
        tap(R.id.play);
        back();
        tap(R.id.play);
        // The restored list shows the queued rows checked (see backRestoresList), so this tap
        // unchecks row 0, and play starts a new queue [1, 2] instead of resuming.
        tap(row(0));
        tap(R.id.play);
        assertEquals(Arrays.asList(1, 2), service.getPlaySongList());
        assertEquals(songs.get(1).getLyric(), lyric());

        back();
        tap(R.id.play);
        // Rows 1 and 2 are checked, so select all checks every row.
        tap(R.id.selectall);
        tap(R.id.play);
        assertEquals(Arrays.asList(0, 1, 2), service.getPlaySongList());
    }

    @Test
    public void prevStopsAtFirstAndNextWraps() {
        tap(R.id.play);
        // Prev on the first song stays there, and next from the last song wraps: 0, 1, 2, 0.
        tap(R.id.prev);
        assertEquals(songs.get(0).getLyric(), lyric());
        tap(R.id.next);
        assertEquals(songs.get(1).getLyric(), lyric());
        tap(R.id.next);
        tap(R.id.next);
        assertEquals(songs.get(0).getLyric(), lyric());
    }

    @Test
    public void trackEndPlaysNextSong() {
        tap(R.id.play);
        // Fake time just past the 60000 ms length completes the song; the service moves to index 1
        // and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.SONG_MS + 100));
        assertTrue(service.isPlaying());
        assertEquals(1, service.mNowIndex);
        assertEquals(songs.get(1).getLyric(), lyric());
    }

    @Test
    public void backRestoresListThenAsksToClose() {
        tap(row(1));
        tap(R.id.play);
        back();
        assertTrue(activity.findViewById(R.id.play).isSelected());
        assertTrue(row(1).isSelected() && !row(0).isSelected());

        // Back on the list asks before closing: No keeps the activity, while Yes finishes it and
        // unbinds its one connection.
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(activity.isFinishing());

        back();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.mBound);
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void notificationActionsDriveServiceAndScreens() throws Exception {
        tap(R.id.play);
        sendAction(2);
        assertEquals(songs.get(1).getLyric(), lyric());
        sendAction(0);
        assertEquals(songs.get(0).getLyric(), lyric());

        // On the list, the middle action toggles pause, and the play button's selected state
        // follows the service.
        back();
        sendAction(1);
        assertFalse(service.isPlaying());
        assertFalse(activity.findViewById(R.id.play).isSelected());
        sendAction(1);
        assertTrue(service.isPlaying());
        assertTrue(activity.findViewById(R.id.play).isSelected());
    }

    @Test
    public void ringingPausesPlayback() {
        tap(R.id.play);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
    }

    @Test
    public void ringingWithoutPlaylistOrAfterDestroyChangesNothing() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(notification());

        tap(R.id.play);
        callState(TelephonyManager.CALL_STATE_IDLE);
        // After onDestroy no notification remains, and a later ringing posts none.
        service.onDestroy();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(notification());
    }

    @Test
    public void playDataReplacesPlaylistAndRewinds() {
        tap(R.id.play);
        tap(R.id.next);
        Intent intent = new Intent(activity, PlayService.class);
        intent.putIntegerArrayListExtra("PlayData", new ArrayList<>(Arrays.asList(2, 0)));
        // A PlayData extra replaces the queue and rewinds to its first entry, here song 2, even
        // though next had moved to index 1.
        service.onStartCommand(intent, 0, 1);
        assertEquals(Arrays.asList(2, 0), service.getPlaySongList());
        assertEquals(songs.get(2).getLyric(), service.getPlayLyric());
        // A null intent with the retry flag still returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }

    @Test
    public void adManagerReportsToHandlerOnEachResume() {
        // Start-up leaves two ADLIBr entries; one pause and resume adds exactly one more, the
        // banner failure.
        assertEquals(2, ShadowLog.getLogsForTag("ADLIBr").size());
        controller.pause().resume();
        AppHost.idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ADLIBr");
        assertEquals(3, logs.size());
        assertTrue(logs.get(2).msg.startsWith("[Banner] onFailedToReceiveAd banner"));
    }
}
