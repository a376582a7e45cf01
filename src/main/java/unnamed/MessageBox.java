/*
 * The map's story guide. busy holds the map's keys from the moment a story is due until its
 * dialog closes; update says once per such spell that the dialog may open, as soon as no
 * scene stands over the map (a closing panel would take the new one with it). It brings the
 * follower beside the hero and raises the progress then, so the dialog opens for the step it
 * was due at while the map already reads the next one (260: the opponent of the tutorial).
 */
package unnamed;

import engineModule.SceneStack;

public final class MessageBox {
    public static boolean busy;
    private boolean opened;

    public final boolean update(Anchor player, int progress, PlayerCharacter hero, Anchor follower) {
        if (this.opened && !busy) {
            this.opened = false;
        }
        if (this.opened || !(SceneStack.top() instanceof GameScene)) {
            return false;
        }
        if (follower != null) {
            follower.setX(player.x() - 25);
            follower.setY(player.y());
            follower.setDirection((byte) 0);
        }
        busy = true;
        this.opened = true;
        hero.roster().progress[Globals.chapter] = progress + 1;
        return true;
    }
}
