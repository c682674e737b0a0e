/*
 * Text box state: the constructor sizes the lines array from the markers in the text, and reset
 * clears the buffer, the lines and the read position for a fresh run.
 */
package unnamed;

public final class TextBox
{
	public final String text;
	public final int width;
	public final int height;
	public final int x, y;
	public final boolean wrap;

	public StringBuffer lineBuffer;

	Timer	blinkTimer;

	public boolean complete;
	public boolean visible = true;

	int lineCount;
	int symbolLength;

	public TextBox( String text, int x, int y, int w, int h, boolean wrap ) {
		lineCount	= 0;
		lineBuffer	= new StringBuffer();
		
		blinkTimer	= new Timer( 1 );
		
		this.text	= text;
		this.x		= x;
		this.y		= y;
		this.width	= w;
		this.height	= h;
		this.wrap	= false;
		
		// text must not be null, since its length is read here.
		symbolLength = text.length();
		char[] chars = text.toCharArray();

		int linesInParagraph = 0;

		// lineCount becomes the largest count of '|' in any '#'-separated paragraph; scanning
		// "a|b|#c|" backward gives 1 for the last paragraph and 2 for the first, so lineCount is
		// 2.
		for( int i = chars.length - 1; i >= 0; i-- ) {
			if( chars[i] == '|' ) {
				linesInParagraph++;
			} else if( chars[i] == '#' ) {
				if( linesInParagraph > lineCount ) {
					lineCount = linesInParagraph;
				}
				
				linesInParagraph = 0;
			} else if( i == 0 ) {
				if( linesInParagraph > lineCount ) {
					lineCount = linesInParagraph;
				}
			}
		}
		
		lines = new String[lineCount];
	}
	
	public String[] lines;

	public final void reset() {
		lineBuffer.delete( 0, lineBuffer.length() );
		for( int i = lineCount - 1; i >= 0; i-- ) {
			lines[i] = null;
		}

		lineIndex = charIndex = 0;

		blinkTimer.update( 15 );

		complete	= false;
		visible		= true;
	}

	int charIndex;
	int lineIndex;
	char currentChar;
}
