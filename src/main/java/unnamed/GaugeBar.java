/*
 * Draws an animated bar for a value on a 0 to 100 scale. setTarget or setTargetClamped sets the
 * goal, and each paint call moves the shown value toward it, so the bar animates only while it is
 * painted. currentValue chases the goal in steps of up to 5, and trailValue follows currentValue
 * down by 1 per frame. The default style draws the trail image under the current image, while
 * style 1, set by the path-list constructor, draws a full frame image and clips the fill image
 * inside the padding. Direction 1 fills from the right, treating posX as the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GaugeBar
{
	private Image[ ] images = new Image[2];
	private int barWidth;
	private int direction;
	private int fillWidth;
	boolean enabled;
	private byte styleMode;
	private int paddingX;
	private int paddingY;
	private int targetValue;
	private int currentValue;
	/**
	 * Lags behind currentValue only on the way down; when currentValue rises, the trail jumps up
	 * to it at once.
	 */
	int trailValue;
	boolean needsRedraw;
	private int step = 0;

	private int posX;
	private int posY;
	/**
	 * Loads the two default bar images and starts value, trail and target at 0. A width of 0 means
	 * the first image's width for both the bar and the fill.
	 */
	public GaugeBar( int x, int y, int direction, int value, int width )
	{
		String[ ] paths;
		ResourceLoader.preload( paths = new String[]
		{
			"/res/part/hp1",
			"/res/part/hp2"
		} );
		this.images[0] = ResourceLoader.loadImage( paths[0] );
		this.images[1] = ResourceLoader.loadImage( paths[1] );
		this.init( x, y, direction, 0, width );
		if ( width == 0 )
		{
			this.fillWidth = this.images[0].getWidth();
			return;
		}
		this.fillWidth = width;
	}
	/**
	 * All three values start equal, so the bar begins still.
	 */
	private void init( int x, int y, int direction, int value, int width )
	{
		this.trailValue = value;
		this.currentValue = value;
		this.targetValue = value;
		this.direction = direction;
		this.posX = x;
		this.posY = y;
		if ( width == 0 )
		{
			this.barWidth = this.images[0].getWidth();
			return;
		}
		this.barWidth = width;
	}
	/**
	 * paths must name at least two images: images[0] is the frame and images[1] the fill, whose
	 * width is the default fill width.
	 */
	public GaugeBar( int x, int y, int direction, int value, int width, String[ ] paths, int paddingX, int paddingY )
	{
		this.images = new Image[paths.length];
		ResourceLoader.preload( paths );
		for ( int index = 0; index < paths.length; index++ )
		{
			this.images[index] = ResourceLoader.loadImage( paths[index] );
		}
		this.init( x, y, direction, value, width );
		this.styleMode = 1;
		this.paddingX = paddingX;
		this.paddingY = paddingY;
		if ( width == 0 )
		{
			this.fillWidth = this.images[1].getWidth();
			return;
		}
		this.fillWidth = width;
	}
	public final void paint( Graphics graphics )
	{
		// The step grows with the gap: a gap of 25 gives 25/10+2 = 4 per frame, and a gap of 40
		// would give 6, capped at 5.
		this.step = Math.abs( this.targetValue - this.currentValue ) / 10 + 2;
		if ( this.step >= 5 )
		{
			this.step = 5;
		}
		if ( this.step < 1 )
		{
			if ( this.currentValue != this.targetValue )
			{
				this.step = 1;
			}
			else
			{
				this.step = 0;
			}
		}
		// The trail is updated before currentValue moves, so it lags by at least one frame.
		if ( this.trailValue > this.currentValue )
		{
			this.trailValue -= 1;
		}
		else
		{
			this.trailValue = this.currentValue;
		}
		// Moves by step without overshooting: current 48 and target 47 give step 2, which would
		// reach 46 and is clamped to 47.
		if ( this.currentValue > this.targetValue )
		{
			this.currentValue -= this.step;
			if ( this.currentValue < this.targetValue )
			{
				this.currentValue = this.targetValue;
			}
		}
		else
		{
			if ( this.currentValue < this.targetValue )
			{
				this.currentValue += this.step;
				if ( this.currentValue > this.targetValue )
				{
					this.currentValue = this.targetValue;
				}
			}
		}
		if ( this.styleMode == 1 )
		{
			int x = this.posX;
			int y = this.posY;
			int value = this.currentValue;
			int dir = this.direction;
			// The frame image is always drawn at full value. For direction 1, x moves left by the
			// fill width plus both paddings so the fill lines up inside the right-anchored frame.
			this.drawPart( graphics, this.images[0], x, y, 100, dir );
			if ( dir == 1 )
			{
				x = x - this.fillWidth - ( this.paddingX << 1 );
			}
			int filled;
			if ( ( filled = GlyphRenderer.scale( value, 100, this.fillWidth ) ) > this.fillWidth + 2 )
			{
				filled = this.fillWidth + 2;
			}
			// Padding is taken off the clip only when the fill width differs from the fill image's
			// width. Direction 1 starts the clip after the scaled empty part, so the fill grows
			// from the right.
			if ( dir == 0 )
			{
				int padding = this.paddingX << 1;
				if ( this.fillWidth == this.images[1].getWidth() )
				{
					padding = 0;
				}
				graphics.setClip( x + this.paddingX, y + this.paddingY, filled - padding, this.images[1].getHeight() );
			}
			else
			{
				int empty = GlyphRenderer.scale( 100 - value, 100, this.fillWidth );
				int padding = this.paddingX << 1;
				if ( this.fillWidth == this.images[1].getWidth() )
				{
					padding = 0;
				}
				graphics.setClip( x + this.paddingX + empty + padding, y + this.paddingY, this.fillWidth - empty - padding, this.images[1].getHeight() );
			}
			graphics.drawImage( this.images[1], x + this.paddingX, y + this.paddingY, 20 );
			return;
		}
		// The trail image goes first, so the current image covers it and only the part between the
		// two values shows.
		this.drawPart( graphics, this.images[1], this.posX, this.posY, this.trailValue, this.direction );
		this.drawPart( graphics, this.images[0], this.posX, this.posY, this.currentValue, this.direction );
	}
	public final void setTarget( int value )
	{
		this.targetValue = value;
		this.needsRedraw = true;
	}
	/**
	 * Unlike setTarget, this keeps the goal within 0..100 and leaves needsRedraw unchanged.
	 */
	public final void setTargetClamped( int value )
	{
		this.targetValue = value;
		if ( this.targetValue < 0 )
		{
			this.targetValue = 0;
			return;
		}
		if ( this.targetValue > 100 )
		{
			this.targetValue = 100;
		}
	}
	public final void setY( int y )
	{
		this.posY = y;
	}
	/**
	 * posX is the left edge for direction 0 and the right edge for direction 1, and the scaled
	 * fill is capped at barWidth.
	 */
	private void drawPart( Graphics graphics, Image image, int x, int y, int value, int dir )
	{
		if ( dir == 1 )
		{
			x -= image.getWidth();
		}
		int filled;
		if ( ( filled = GlyphRenderer.scale( value, 100, this.barWidth ) ) > this.barWidth )
		{
			filled = this.barWidth;
		}
		// Direction 0 draws a 2-pixel end strip at the fill edge, taken from the image slid so its
		// right end lands there. The final drawImage then fills the body, clipped to filled minus
		// 2.
		if ( dir == 0 )
		{
			graphics.setClip( x - 2 + filled, y, 2, image.getHeight() );
			graphics.drawImage( image, x - ( image.getWidth() - filled ), y, 20 );
			graphics.setClip( x, y, filled - 2, image.getHeight() );
		}
		else
		{
			int offset;
			// Direction 1 clips from offset: the scaled empty part plus any image width beyond
			// barWidth, and never less than that extra width. The first 2 pixels come from the
			// image drawn at offset, the rest from the image drawn at x.
			if ( ( offset = GlyphRenderer.scale( 100 - value, 100, this.barWidth ) + image.getWidth() - this.barWidth ) < image.getWidth() - this.barWidth )
			{
				offset = image.getWidth() - this.barWidth;
			}
			graphics.setClip( x + offset, y, 2, image.getHeight() );
			graphics.drawImage( image, x + offset, y, 20 );
			graphics.setClip( x + offset + 2, y, image.getWidth() - offset - 2, image.getHeight() );
		}
		graphics.drawImage( image, x, y, 20 );
	}
}
