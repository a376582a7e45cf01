/*
 * The static state of the running battle: phase and state machine, turn step, camera, shake and
 * draw offsets, cleared by reset() at every battle start; and its layout: the ground, horizon and
 * message lines and the two units' places.
 */
package unnamed;

import engineModule.Display2;

final class BattleConfig {
	static int phase, state, step, turnIndex, round, flag, mode, tick, hintState, hintIndex;
	static Object pendingScene;
	static int baseY = Display2.height / 2 + 70, groundY = Display2.height / 2 + 8, horizonY = Display2.height / 2 - 30;
	static int[][] spawnPos = {{Display2.width / 4, groundY}, {Display2.width * 3 / 4, groundY}};
	static int offsetX, offsetY, targetX, targetY, cameraX, cameraY, shakeX, shakeY, shakeCount;

	static void reset() {
		state = 2;
		step = -2;
		turnIndex = round = flag = mode = tick = hintState = hintIndex = 0;
		pendingScene = null;
		offsetX = offsetY = targetX = targetY = cameraX = cameraY = shakeX = shakeY = shakeCount = 0;
	}
}
