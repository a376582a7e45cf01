/*
 * Told by GameScreen, when the player leaves it, whether the item was paid.
 */
package com.xdd;

public interface ResultListener {
	void applyPurchase(boolean paid);
}
