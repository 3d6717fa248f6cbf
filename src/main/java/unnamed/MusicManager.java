/*
 * A lazily created singleton that maps track indices (positions in MIDI_FILES) to player ids held
 * by a SoundManager. Every playerIds entry starts at -1 and returns to -1 on releaseMusic, so a
 * track must be loaded through loadPlayers or loadPlayer before startTrack can pass a real id.
 * Each public call is skipped when soundPlayer is null.
 */
package unnamed;

import javax.microedition.media.Player;

public class MusicManager {
	private static MusicManager instance;
	private SoundManager soundPlayer;

	private byte[] playerIds;
	private static final String[] MIDI_FILES = {
		"fengmian.mid"
		,"changjing1.mid"
		,"changjing2.mid"
		,"changjing3.mid"
		,"boss.mid"
		,"siwang.mid"
	};

	public static MusicManager getInstance() {
		if (instance == null) {
			instance = new MusicManager();
		}
		return instance;
	}
	
	private MusicManager() {
		soundPlayer = new SoundManager();
		playerIds = new byte[MIDI_FILES.length];
		resetTrackIds();
	}
	
	/**
	 * Fetches every requested file from "/r4" in one ResourceLoader pass, then creates a player
	 * for each and records its id at playerIds[trackIdx]. For example, trackIds {1, 4} fills only
	 * slots 1 and 4.
	 */
	public void loadPlayers(int[] trackIds) {
		if (soundPlayer != null) {
			ResourceLoader loader = new ResourceLoader("/r4", false);
			String[] fileNames = new String[trackIds.length];
			for (int c = 0; c < fileNames.length; c++) {
				int trackIdx = trackIds[c];
				fileNames[c] = MIDI_FILES[trackIdx];
			}
			CachedAsset[] midiFiles = loader.loadResources(fileNames);
			for (int c = 0; c < midiFiles.length; c++) {
				int trackIdx = trackIds[c];
				javax.microedition.media.Player player = midiFiles[c].createPlayer();
				int id = soundPlayer.addPlayer(player, 1);
				// The id is narrowed to byte, so it survives only if it is within -128..127.
				playerIds[trackIdx] = (byte) id;
			}
		}
	}

	public void loadPlayer(int track) {
		int[] list = { track };
		loadPlayers(list);
	}

	public void playTrack(int track, int loopCount) {
		startTrack(track, loopCount, true);
	}

	public void startTrack(int track, int loopCount, boolean stopLast) {
		if (soundPlayer != null) {
			byte id = playerIds[track];
			soundPlayer.play(id, loopCount, stopLast);
		}
	}

	public void stopMusic() {
		if (soundPlayer != null) {
			soundPlayer.stopCurrent();
		}
	}

	public boolean isMusicPlaying() {
		if (soundPlayer != null) {
			return soundPlayer.isPlaying();
		}
		return false;
	}

	public void releaseMusic() {
		if (soundPlayer != null) {
			soundPlayer.clear();
			resetTrackIds();
		}
	}
	
	private void resetTrackIds() {
		for (int c = 0; c < playerIds.length; c++) {
			playerIds[c] = -1;
		}
	}

	public void setVolume(int volume) {
		if (soundPlayer != null) {
			soundPlayer.setVolume(volume);
		}
	}

	/**
	 * Does a reverse lookup: it finds the slot whose stored id equals SoundManager's current index
	 * and returns that track, or -1 if nothing is current or no slot matches.
	 */
	public int getCurrentTrack() {
		int track = -1;
		if (soundPlayer != null) {
			int currentId =  soundPlayer.getCurrentIndex();
			if (currentId != -1) {
				for (int c = 0; c < playerIds.length; c++) {
					if (playerIds[c] == currentId) {
						track = c;
						break;
					}
				}
			}
		}
		return track;
	}

	/**
	 * Channels 1, 2 and 3 map to the track with the same index; every other value, including 0 and
	 * negatives, maps to 4.
	 */
	public byte trackForWorld(int channel) {
		int track = -1;
		if (channel == 1) {
			track = 1;
		} else if (channel == 2) {
			track = 2;
		} else if (channel == 3) {
			track = 3;
		} else {
			track = 4;
		}
		return (byte) track;
	}
	
}
