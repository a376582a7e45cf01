/*
 * The map's story guide. busy holds the map's keys from the moment a story is due until its
 * dialog closes; update brings the follower beside the hero and says once per such spell that
 * the dialog may open. Story dialogs have no target, so EventPanel does not advance the
 * progress they were opened for: the guide does, once their dialog has closed.
 */
package unnamed;

public final class MessageBox {
    public static boolean busy;
    private boolean opened;

    public final boolean update(Anchor player, int progress, PlayerCharacter hero, Anchor follower) {
        if (!busy) {
            if (this.opened && hero.roster().progress[Globals.chapter] == progress) {
                hero.roster().progress[Globals.chapter] = progress + 1;
            }
            this.opened = false;
            return false;
        }
        if (this.opened) {
            return false;
        }
        if (follower != null) {
            follower.setX(player.x() - 25);
            follower.setY(player.y());
            follower.setDirection((byte) 0);
        }
        this.opened = true;
        return true;
    }
}
