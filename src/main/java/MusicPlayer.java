/*
 * Wraps a media Player for one bundled resource: the constructor loads and prefetches it, play
 * starts it, and stop halts and rewinds it. Media exceptions are swallowed, so after a failed load
 * the calls do nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
    private Player player;
    private boolean playable;

    /**
     * playable is set before loading and stays true even if loading fails; play then catches the
     * resulting exception.
     */
    public MusicPlayer(String resource, String contentType, boolean loopForever)
    {
        playable = true;
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), contentType);
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats until stopped; 1 plays once.
            player.setLoopCount(loopForever ? -1 : 1);
        }
        catch(Exception _ex) { }
    }

    public final void play()
    {
        if(playable)
        {
            try
            {
                player.start();
            }
            catch(Exception _ex) { }
            return;
        } else
        {
            return;
        }
    }

    public final void stop()
    {        
        if(player == null) 
        return;
        
        try
        {
            player.stop();
        }
        catch(Exception _ex) { }
        try
        {
            // Rewinding to time 0 makes the next play start from the beginning; this is skipped
            // when the player is unrealized or closed.
            if(player.getState() != Player.UNREALIZED && player.getState() != Player.CLOSED)
            {
                player.setMediaTime(0L);
            }
        }
        catch(Exception _ex)
        {
            return;
        }
        return;
    }
}
