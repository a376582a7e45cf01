/*
 * The static state of the running battle: phase and state machine, turn step, camera, shake and
 * draw offsets. reset() clears it at every battle start; spawnPos holds the two units' places.
 */
package unnamed;

import engineModule.Display2;

final class BattleConfig {
	static int phase, state, step, turnIndex, round, flag, mode, tick, hintState, hintIndex;
	static Object pendingScene;
	static int[][] spawnPos = {{Display2.width / 4, Globals.groundY}, {Display2.width * 3 / 4, Globals.groundY}};
	static int offsetX, offsetY, targetX, targetY, cameraX, cameraY, shakeX, shakeY, shakeCount;

	static void reset() {
		state = 2;
		step = -2;
		turnIndex = round = flag = mode = tick = hintState = hintIndex = 0;
		pendingScene = null;
		offsetX = offsetY = targetX = targetY = cameraX = cameraY = shakeX = shakeY = shakeCount = 0;
	}
}
