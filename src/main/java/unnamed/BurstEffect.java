/*
 * A battle effect that either drifts upward (stage 0) or runs a particle burst (stage 1), adding
 * Particle and AnimFrame objects to the scene's hud lists. setup converts the position to world
 * coordinates with the BattleConfig offsets. update is called once per frame. It pushes each
 * particle outward along its angle while its speed decays, then parks the particles for a fading
 * phase, and finally turns them into free Particles. Once no particle is active, the effect clears
 * its own active flag.
 */
package unnamed;

//粒子效果实现
final class BurstEffect
        extends Status {
    int effectType;
    String label;
    private Status[] particles;
    boolean fading;
    boolean hasLabel;
    private BattleScreen scene;

    public BurstEffect(BattleScreen scene, String label, int style, int phase, int x, int y) {
        hasLabel = false;

        this.scene = scene;
        setup(style, phase, x, y);
        this.label = label;
        hasLabel = true;
    }

    public BurstEffect(BattleScreen scene, int effectKind, int colorIndex, int phase, int x, int y) {
        hasLabel = false;

        this.scene = scene;
        this.effectKind = (short) effectKind;
        setup(colorIndex, phase, x, y);
    }

	//主要是刷新粒子
    private void spawnParticles() {
        for (int i = 0; i < particles.length; i++) {
            if (!finished) {
                if (particles[i] == null) {
                    particles[i] = new Status();
                }
                // On the second pass, started by fading, slots already in use get velocity 0 and a
                // new accel. They then sit at their origin until finished turns them into free
                // Particles. Empty slots are first given an origin near x, y, a direction and a
                // starting speed.
                if (particles[i].active || particles[i].finished) {
					//重刷粒子加速度
                    particles[i].accel = (short) GlyphRenderer.addRandom(0, 5);
                    particles[i].velocity = 0;
                } else {
                    particles[i].active = true;
					//随机位置
                    particles[i].originX = (short) (x + GlyphRenderer.addRandom(-17, 34));
                    particles[i].originY = (short) (y + GlyphRenderer.addRandom(-7, 15));
					//运动方向
                    particles[i].angle = (short) (360 / particles.length * (i + 1));
					//初始速度 和 加速度
                    particles[i].velocity = (short) GlyphRenderer.addRandom(30, 10);
                    particles[i].accel = (short) GlyphRenderer.addRandom(0, 2);
                }
            }
        }

    }

    private void setup(int effectColor, int mode, int x, int y) {
        this.x = (short) (x + BattleConfig.offsetX);
        this.y = (short) (y + BattleConfig.offsetY);
        effectType = effectColor;									//颜色效果

        active = true;
        stage = (short) mode;

        finished = false;
        if (mode == 1) {								//mode =1 || 2 for particle
            particles = new Status[20];
            fading = false;
            spawnParticles();										//刷新粒子
        } else if (mode == 2) {
            particles = new Status[20];
            this.x = (short) x;
            this.y = (short) y;
            fading = true;
            spawnParticles();
        }
    }

    public final void update() {
		if( stage == 1 || stage == 2){
			for (int i = 0; i < particles.length; i++) {
				if( particles[i] != null && particles[i].active ){
					particles[i].x = (short) (particles[i].originX + TrigTable.cosScaled(particles[i].angle, particles[i].velocity));
					particles[i].y = (short) (particles[i].originY + TrigTable.sinScaled(particles[i].angle, particles[i].velocity));
					
					if ( !finished && !fading) {
						particles[i].velocity -= particles[i].accel;
						particles[i].accel += 2;
						// Velocity falls by an accel that grows by 2 each frame. For example,
						// velocity 35 with accel 1 goes 34, 31, 26, 19, 10, then -1, which stops
						// the particle. Each frame it is still moving leaves a trail Particle.
						if (particles[i].velocity < 0) {
							particles[i].velocity = 0;
							particles[i].finished = true;
						} else {
							scene.hud.particles.addElement(new Particle(scene, particles[i].x, particles[i].y, 0, 0, effectType, GlyphRenderer.addRandom(1, 2), 1, 2, true));
						}
					} else if( finished ) {
						// Once finished, each active particle becomes one free Particle in screen
						// coordinates (the offsets are removed) and is deactivated.
						scene.hud.particles.addElement(new Particle(particles[i].x - BattleConfig.offsetX, particles[i].y - BattleConfig.offsetY, 0, 0, effectType, GlyphRenderer.addRandom(1, 2), GlyphRenderer.addRandom(1, 2), GlyphRenderer.addRandom(5, 5), true, GlyphRenderer.addRandom(0, 360), GlyphRenderer.addRandom(1, 2)));
						particles[i].active = false;
					} 
				}  
			}
			
			if(!finished && !fading) {
				//所有粒子都停下后进入渐隐阶段
				for (int i = 0; i < particles.length && (particles[i] != null && particles[i].finished); i++) {
					if (i == particles.length - 1) {
						fading = true;
						spawnParticles();
					}
				}
			} else if (fading) {
				// The fading phase counts age past 25, then adds one AnimFrame at the centre and
				// sets finished. The next update converts the particles.
				if (age > 25 && !finished) {
					finished = true;
					scene.hud.labels.addElement(new AnimFrame(x - BattleConfig.offsetX, y - BattleConfig.offsetY, 6869734, 0, 50, 3));
				} else {
					age++;
				}
			} 
			
			// Returns while any particle is still active. Only when all 20 are inactive is the
			// effect itself deactivated.
			for (int i = 0; i < particles.length; i++) {
				if( particles[i].active ){
					return ;
				} else if (i == particles.length - 1) {
					active = false;
				}
			} 
		} else if( stage == 0){
				// Stage 0 rises one pixel per update and deactivates once age passes 20.
				fading = true;
				if (age > 20) {
					active = false;
					return ;
				}
				age++;
				y--;
		}
    }
}
