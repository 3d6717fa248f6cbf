package unnamed;

import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * This class manages an array of {@link javax.microedition.media.Player} objects, as
 * well as their associated priorities and volume controls.  It also keeps track of
 * which {@code Player} instance is currently active.
 */
public class SoundManager
{
	/** The internal list of {@code Player} instances. */
	private Vector players = new Vector();

	/** The list of volume controls corresponding to each {@code Player}. */
	private Vector volumeControls = new Vector();

	/** The list of priorities for each {@code Player}. */
	private Vector priorities = new Vector();

	/** The index of the player that was last started. */
	private int currentIndex = -1;

	/**
	 * Adds a new player to this manager.
	 * @param p The new {@code Player} to add.
	 * @param priority The priority of the new {@code Player}.
	 * @return The index assigned to the specified player, or {@code -1} if it could
	 * not be prepared.
	 */
	public int addPlayer(Player p, int priority)
	{
		int index = -1;
		try
		{
			// Set up the player for playback.
			p.realize();
			p.prefetch();

			// Assemble data and store the player.
			VolumeControl vc = (VolumeControl)((Controllable)p).getControl("VolumeControl");
			// The three vectors are appended together so that one index refers to the same player
			// in each; nothing else adds or removes single entries.
			players.addElement(p);
			volumeControls.addElement(vc);
			priorities.addElement(new Integer(priority));

			// Calculate the index of the newly added player.
			index = players.size() - 1;
		}
		catch(MediaException e)
		{
			Util.printError(e);
			p.close();
		}
		return index;
	}

	/**
	 * Plays a registered player with the given loop count.
	 * @param index The index of the {@code Player} whose sound to play.
	 * @param loopCount The loop count passed to the player before it is started.
	 * @param force If true, playback restarts from the beginning, even when the
	 * requested player is already playing.
	 */
	public void play(int index, int loopCount, boolean force)
	{
		// Validate the index.
		int count = getPlayerCount();
		if(index < 0 || index > count - 1)
		{
			return;
		}

		try
		{
			Player player = getPlayer(index);
			int priority = getPriority(index);

			// Verify the current state of this manager.
			if(currentIndex != -1)
			{
				Player cp = getPlayer(currentIndex);
				int cPriority = getPriority(currentIndex);
				// A lower-priority request is dropped while another player is still running, and
				// equal priority preempts.
				if(cp.getState() == Player.STARTED)
				{
					// Stop the playing player only if the requested one has at
					// least its priority.
					if(currentIndex != index)
					{
						if(priority >= cPriority)
						{
							cp.stop();
						}
						else return;
					}

					// Do nothing unless a restart was requested, since the
					// correct player is already active.
					else if(!force)
					{
						return;
					}
				}
			}

			// Reset the player if requested.
			if(force)
			{
				// force rewinds the player even when it was not the one playing.
				player.setMediaTime(0);
			}

			// Set the loop count only if the player is not started.
			if(player.getState() == Player.PREFETCHED)
			{
				player.setLoopCount(loopCount);
			}

			// Start sound playback.
			player.start();
			// currentIndex is recorded only after start succeeds, so a failed start leaves the
			// previous current player in place.
			currentIndex = index;
		}
		catch(MediaException e)
		{
			Util.printError(e);
		}
	}

	/**
	 * Stops the currently playing player.
	 */
	public void stopCurrent()
	{
		try
		{
			// Stop the player if it exists and is playing.
			if(currentIndex != -1)
			{
				Player p = getPlayer(currentIndex);
				if(p.getState() == Player.STARTED)
				{
					p.stop();
				}
			}
		}
		catch(MediaException e)
		{
			Util.printError(e);
		}
	}

	/**
	 * Checks the state of the current player.
	 * @return True if the current player is started, or false if there is no
	 * current player or it is not started.
	 */
	public boolean isPlaying()
	{
		if(currentIndex != -1)
		{
			return getPlayer(currentIndex).getState() == Player.STARTED;
		}
		return false;
	}

	/**
	 * Discards all stored {@code Players}.
	 */
	public void clear()
	{
		// Close all currently open players.
		int count = getPlayerCount();
		for(int i = 0; i < count; ++i)
		{
			Player p = getPlayer(i);
			// Players are closed before the lists are emptied; after this, earlier indices from
			// addPlayer are invalid.
			p.close();
		}

		// Discard the lists.
		players.removeAllElements();
		volumeControls.removeAllElements();
		priorities.removeAllElements();

		// Reset the current player.
		currentIndex = -1;
	}

	/**
	 * Adjusts the volume of all registered players. Setting the new volume to
	 * zero automatically mutes the sound.
	 * @param newVolume The new sound volume level to use.
	 */
	public void setVolume(int newVolume)
	{
		// Clamp the new volume within the proper range.
		int level = newVolume;
		// Levels are clamped to 0 to 100, the range VolumeControl accepts.
		if(level < 0)
		{
			level = 0;
		}
		else if(level > 100)
		{
			level = 100;
		}

		// Adjust the volume for each player.
		int count = getPlayerCount();
		for(int i = 0; i < count; ++i)
		{
			VolumeControl vc = getVolumeControl(i);
			boolean isMuted = vc.isMuted();

			// Turn the volume off.
			if(level <= 0)
			{
				// Mute the volume if it is not already.
				if(!isMuted)
				{
					vc.setMute(true);
				}
			}

			// Turn the volume on.
			else
			{
				// Restore the volume if it is currently muted.
				if(isMuted)
				{
					vc.setMute(false);
				}
			}

			// Set the new volume level in all cases.
			vc.setLevel(level);
		}
	}

	/**
	 * Retrieves the number of {@code Players} in this manager.
	 * @return The {@code Player} count.
	 */
	public int getPlayerCount()
	{
		return players.size();
	}

	/**
	 * Retrieves the {@code Player} at the given index.
	 * @param index The register index of the target {@code Player}.
	 * @return The requested {@code Player}.
	 */
	private Player getPlayer(int index)
	{
		return (Player)players.elementAt(index);
	}

	/**
	 * Retrieves the {@code VolumeControl} for the {@code Player} at the specified
	 * index.
	 * @param index The register index of the {@code Player} to obtain.
	 * @return The desired {@code VolumeControl}.
	 */
	private VolumeControl getVolumeControl(int index)
	{
		return (VolumeControl)volumeControls.elementAt(index);
	}

	/**
	 * Retrieves the priority of the {@code Player} assigned to the given index.
	 * @param index The register index of the {@code Player} to obtain.
	 * @return The priority.
	 */
	private int getPriority(int index)
	{
		return ((Integer)priorities.elementAt(index)).intValue();
	}

	/**
	 * Retrieves the index of the current {@code Player}.
	 * @return The index of the current {@code Player}.
	 */
	public int getCurrentIndex()
	{
		return currentIndex;
	}
}
