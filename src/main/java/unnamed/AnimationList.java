/*
 * Keeps a list of frame animations and loads their images through ResourceLoader when each is added.
 * Every paint draws each active one shifted by the BattleConfig offsets, advances its frame
 * timing, then drops those that finished. The single-image addAnimation overloads wrap their
 * arguments into the one-element arrays Animation takes, so one image becomes a sequence with one
 * path.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Scene;

public final class AnimationList extends Scene {

  Vector animations = new Vector();

  /**
   * With a single image, k becomes the only frame parameter, ai the frame table, d the duration,
   * and flag is handed on to drawFrame.
   */
  public final void addAnimation(String s, int i, int j, int k, int ai[],int d, int flag) {
    ResourceLoader.preload(s);
    String as[] = {
        s};
    int ai1[] = {
        k};
    int ai2[][] = {
        ai};
    int ai3[] = {
        d};
    animations.addElement(new Animation(as, (short) i, (short) j, ai1, ai2, ai3,flag));
  }

  public final void addAnimation(String s, int i, int j, int layer, int k, int ai[],int d) {
    ResourceLoader.preload(s);
    String as[] = {
        s};
    int ai1[] = {
        k};
    int ai2[][] = {
        ai};
    int ai3[] = {
        d};
    animations.addElement(new Animation(as, (short) i, (short) j, (byte) layer, ai1, ai2, ai3));
  }
 
  public final void addAnimation(String s, int i, int j, int layer, int k, int ai[],int d, int ai1,int ai2,int ai3,int ai4,int ai5) {
    ResourceLoader.preload(s);
    String as[] = {s};
    // The frame parameter for the single path is always 1 in this overload.
    int ai6[] = {1};
    int ai7[][] = {ai};
    int ai8[] = {d};
    animations.addElement(new Animation(as, (short) i, (short) j, (byte) layer, ai6, ai7, ai8,ai1,ai2,ai3,ai4,ai5));
  }

  /**
   * Each entry of the arrays belongs to the image at the same index, because onPaint reads
   * durations, frameTable and frameParams by pathIndex as it moves through the paths.
   */
  public final void addAnimation(String as[], int i, int j, int layer, int ai[],int ai1[][], int ai2[]) {
    ResourceLoader.preload(as);
    animations.addElement(new Animation(as, (short) i, (short) j, (byte) layer, ai, ai1, ai2));
  }

  @Override
  public final void onPaint(Graphics g) {
    for(Enumeration enumeration = animations.elements(); enumeration.hasMoreElements();) {
      Animation animation;
      if ((animation = (Animation) enumeration.nextElement()).active) {
        int ox = BattleConfig.offsetX;
        int oy = BattleConfig.offsetY;
        if (!animation.fullClip) {
          GlyphRenderer.clipTo(g, animation.x + ox, animation.y + oy, Math.abs(ox) + animation.width, oy + animation.height);
        } else {
          GlyphRenderer.resetClip(g);
        }
        ResourceLoader.drawFrame(g, ResourceLoader.loadImage(animation.paths[animation.pathIndex]),
            animation.drawX + ox, animation.drawY + oy, animation.frameIndex, animation.frameParam, 3, animation.flag);
        GlyphRenderer.resetClip(g);
        Animation animation2 = animation;
        // A frame is held until ticks exceeds the current path's duration. With ticks starting at
        // 0 and a duration of 2, ticks goes 1, 2, 3 and the step advances on every fourth paint.
        if (animation.ticks > animation2.durations[animation2.pathIndex]) {
          if (animation2.active) {
            animation2.step++;
            if (animation2.paths.length > 1) {
              // Running past the end of the current frame table moves to the next path, restarting
              // at step 0 with that path's frame parameter. After the last path, or with only one
              // path, the animation goes inactive.
              if (animation2.step > animation2.frameTable[animation2.pathIndex].length - 1) {
                if (animation2.pathIndex < animation2.paths.length - 1) {
                  animation2.pathIndex++;
                  animation2.step = 0;
                  animation2.frameParam = (short) animation2.frameParams[animation2.pathIndex];
                } else {
                  animation2.active = false;
                }
              }
            } else if (animation2.step > animation2.frameTable[animation2.pathIndex].length - 1) {
              animation2.active = false;
            }
          }
          animation2.ticks = 0;
        } else {
          animation2.ticks++;
        }
        // frameIndex is refreshed only while active, so a finished animation keeps its last frame
        // until it is removed below.
        if (animation2.active) {
          animation2.frameIndex = animation2.frameTable[animation2.pathIndex][animation2.step];
        }
      }
    }
    // A second pass drops every animation that went inactive during this paint, so finished ones
    // are never drawn again.
    Enumeration enumeration_ = animations.elements();
    
    while(enumeration_.hasMoreElements()){
        Animation animation;
        
        if(!(animation = (Animation)enumeration_.nextElement()).active){
        
            animations.removeElementAt(animations.indexOf(animation));
            enumeration_ = animations.elements();
        }
    }

  }

  @Override
  public final void onKeyPressed(int key) {

  }
}
