/*
 * Preloads one MIDI player per name in trackNames, so a track's number is its index there (4 is
 * Explode.mid, 1 is GameOver.mid). playTrack() starts a track only when no player is running, and
 * the listener switches sound off and on as the audio device is lost and regained.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {

    public String[] trackNames = {"Intro.mid", "GameOver.mid", "Enter.mid", "Level.mid", "Explode.mid", "Bomb.mid", "Boss.mid", "Select.mid", "Ending.mid", "CollectPower.mid"};
    public boolean soundEnabled = false;
    public int trackCount = trackNames.length;
    private boolean deviceAvailable;
    private Player[] players;
    private VolumeControl[] volumeControls;

    public SoundManager() {
        // Initialize the sound players.
        initPlayers();
        soundEnabled = true;
        deviceAvailable = true;
    } // End of the class constructor.

    private void initPlayers() {
        // Create the sound players.
        players = new Player[trackCount];
        volumeControls = new VolumeControl[trackCount];
        // A track that fails to load leaves a null slot; its volume lookup then throws and is
        // caught, and later calls leave it silent.
        for (int i = 0; i < trackCount; i++) {
            try {
                InputStream trackInput = getClass().getResourceAsStream("/" + trackNames[i]);
                players[i] = Manager.createPlayer(trackInput, "audio/midi");
                if (players[i] != null) {
                    // Realizing and prefetching up front lets start() begin without a loading
                    // delay; a loop count of one means a single play-through.
                    players[i].realize();
                    players[i].prefetch();
                    players[i].setLoopCount(1);
                }
            } catch (Exception e) {
            }
            if (players[i] != null) {
                players[i].addPlayerListener(this);
            }
            try {
                volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
            } catch (Exception e) {
            }
        }
    } // End of the initPlayers() method.

    public void stopPlayer(int index) {
        if (players[index] != null && players[index].getState() == Player.STARTED) {
            try {
                players[index].stop();
            } catch (Exception e) {
                // A failed stop is tried once more, and a second failure is ignored.
                try {
                    players[index].stop();
                } catch (Exception e2) {
                }
            }
        }
    } // End of the stopPlayer() method.

    public void playTrack(int index, int loops) {
        try {
            if (loops > 0) {
                // The loop count stays on that player for later calls that pass 0 or less.
                players[index].setLoopCount(loops);
            }
            boolean playerStarted = false;
            // If any track is still playing the request is dropped, not queued, so sounds started
            // here never overlap.
            for (int i = 0; i < trackCount; i++) {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    playerStarted = true;
                }
            }
            if (!playerStarted && players[index] != null && soundEnabled && deviceAvailable) {
                // Play the requested sound.
                try {
                    if (players[index].getState() == Player.PREFETCHED || players[index].getState() == Player.REALIZED) {
                        players[index].start();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    } // End of the playTrack() method.

    public void playerUpdate(Player player, String event, Object eventData) {
        // Events are compared by reference with the listener constants; losing the device clears
        // both flags and regaining it sets both, turning sound back on.
        if (event == PlayerListener.DEVICE_UNAVAILABLE) {
            soundEnabled = false;
            deviceAvailable = false;
        } else if (event == PlayerListener.DEVICE_AVAILABLE) {
            soundEnabled = true;
            deviceAvailable = true;
        }
    } // End of the playerUpdate() method.
}
