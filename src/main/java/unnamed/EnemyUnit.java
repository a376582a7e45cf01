/*
 * Sets up an enemy unit on the Status base, keeping its panel, position, width, resource path and
 * offsets; it preloads that path and fills five fresh Status part slots.
 */
package unnamed;

// 敌方单位
public final class EnemyUnit extends Status {

	public EnemyUnit(Panel context, String path, int x, int y, int width, int damage, int maxHp, int hp, int[] offsets) {
		stage = context;
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		frames = 4;
		label = path;
		ResourceLoader.preload(label);
		parts = new Status[5];
		this.offsets = offsets;
		visible = true;
		for (int index = 0; index < parts.length; index++) {
			parts[index] = new Status();
		}
	}

	Status[] parts;

	int[] offsets;

	Panel stage;

	String label;
}
