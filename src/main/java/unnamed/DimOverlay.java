/*
 * Darkens the screen by tiling one 102 by 62 ARGB image in a 4 by 4 grid, which covers 408 by 248
 * pixels from the origin. The image starts as black at alpha 0xAA. paint with a color rebuilds the
 * image only when that color differs from the cached one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DimOverlay {
	private Image overlay;

	public DimOverlay() {
		// 102 * 62 = 6324 pixels, each set to the same ARGB value; the true flag keeps the alpha
		// channel.
		int[] cache = new int[ 102*62 ];
		for( int i = 0, j = cache.length; i < j; i++ ) {
			cache[i] = 0xAA000000;
		}
		
		overlay	= Image.createRGBImage( cache, 102, 62, true );
	}

	public final void fillColor( int color ) {
		this.color = color;
		int[] cache = new int[ 102*62 ];
		for( int i = 0, j = cache.length; i < j; i++ ) {
			cache[i] = color;
		}
		
		overlay = Image.createRGBImage( cache, 102, 62, true );
	}
	
	/**
	 * Paints in the ARGB color, rebuilding the image only when the color changed.
	 */
	public final void paint( Graphics g, int color ) {
		if( color != this.color ) {
			fillColor( color );
		}
		paint( g );
	}

	/**
	 * Field initializers run before the constructor body, so this value matches the constructor's
	 * fill, and the first paint in that color needs no rebuild.
	 */
	private int color = 0xAA000000;

	public final void paint( Graphics g ) {
		g.drawImage( overlay, 0, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( overlay, 102, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( overlay, 204, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( overlay, 306, 0, Graphics.LEFT | Graphics.TOP );

		g.drawImage( overlay, 0, 62, Graphics.LEFT | Graphics.TOP );
		g.drawImage( overlay, 102, 62, Graphics.LEFT | Graphics.TOP );
		g.drawImage( overlay, 204, 62, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 306, 62, Graphics.LEFT | Graphics.TOP  );

		g.drawImage( overlay, 0, 124, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 102, 124, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 204, 124, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 306, 124, Graphics.LEFT | Graphics.TOP  );

		g.drawImage( overlay, 0, 186, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 102, 186, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 204, 186, Graphics.LEFT | Graphics.TOP  );
		g.drawImage( overlay, 306, 186, Graphics.LEFT | Graphics.TOP  );
	}
} /* class DimOverlay */
