/*
 * The damage rule every unit is given: attack scaled by the command's power, less half the
 * defence, with a small random spread; at least 1.
 */
package unnamed;

final class TurnRules {
	int damage(int attack, int defense, int power) {
		int d = attack * power / 100 - defense / 2 + GameUtil.randomBelow(attack / 10 + 1);
		return d < 1 ? 1 : d;
	}
}
