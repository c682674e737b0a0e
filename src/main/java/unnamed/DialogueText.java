package unnamed;

/**
 * Typewriter text: '|' starts a new field on the same page, '#' starts a new page and next
 * duration.
 */
public final class DialogueText {
	public DialogueText(int kind, String dialogue, int[] durations) {
		this.kind = kind;
		this.durations = durations;
		
		text = dialogue;
		length = text.length();
		
		int counter = 0;
		
		char[] chars = text.toCharArray();
		int i = chars.length - 1;
		
		// Count the most '|'-separated fields found in any '#'-separated page
		while (i >= 0) {
			if (chars[i] == '|') {
				counter++;
			} else if (chars[i] == '#') {
				pageCount++;
				if (counter > maxFields) {
					maxFields = counter;
				}
				counter = 0;
			} else if (i == 0) {
				if (counter > maxFields) {
					maxFields = counter;
				}
			}
			i--;
		}
		
		// A page holds one field more than its separators.
		fields = new String[++maxFields];
	}

	public final void advance() {
		// A page break is held back for one call so the finished page stays shown.
		if (pendingBreak) {
			pendingBreak = false;
			return;
		}
		
		// Reveals the rest of the current field at once, stopping at the next separator, the page's
		// last character or the end of text.
		do {
			if (position == length) {
				break;
			}
			
			currentChar = text.charAt(position++);
			
			if (currentChar == '|') {
				fieldIndex++;
				buffer.delete(0, buffer.length());
				return;
			} else if (currentChar == '#') {
				page++;
				fieldIndex = 0;
				
				for (int i = maxFields - 1; i >= 0; --i) {
					fields[i] = null;
				}
				
				buffer.delete(0, buffer.length());
				return;
			}
			
			// The hold is set on the page's last character: the next is '#', or '|' then '#'.
			if (text.startsWith("#", position) || text.startsWith("|#", position)) {
				pendingBreak = true;
			}
			
			buffer.append(currentChar);
			// fieldIndex must stay below maxFields; text with more '|' than counted would
			// overflow.
			fields[fieldIndex] = buffer.toString();
		} while (!pendingBreak);
	}
	
	public final void update(long timeMillis) {
		if (!pendingBreak && charTimer.update(timeMillis)) {
			if (position == length) {
				// At the end the timer keeps restarting, so nothing more is revealed.
				charTimer.restart();
				return;
			}
			
			charTimer.update(1);
			currentChar = text.charAt(position++);
			
			if (currentChar == '|') {
				fieldIndex++;
				buffer.delete(0, buffer.length());
				return;
			} else if (currentChar == '#') {
				page++;
				fieldIndex = 0;
				
				for (int i = maxFields - 1; i >= 0; --i) {
					fields[i] = null;
				}
				
				buffer.delete(0, buffer.length());
				return;
			}
			
			if (text.startsWith("#", position) || text.startsWith("|#", position)) {
				pendingBreak = true;
			}
			
			buffer.append(currentChar);
			fields[fieldIndex] = buffer.toString();
		}
	}
	
	public final void reset() {
		buffer.delete(0, buffer.length());
		for (int i = maxFields - 1; i >= 0; --i) {
			fields[i] = null;
		}
		
		fields = new String[maxFields];
		
		fieldIndex = 0;
		position = 0;
		
		charTimer.update(15);
		pendingBreak = false;
		
		page = 0;
	}

	public final int getFace() {
		// page grows with each '#', so durations needs one entry per page.
		return durations[page];
	}

	public final int kind;
	
	public int length;
	private int fieldIndex;
	public int position;
	
	private StringBuffer buffer = new StringBuffer();
	private Timer charTimer = new Timer(1);
	
	public String[] fields;
	private String text;
	private char currentChar;
	private int maxFields = 0;
	private boolean pendingBreak;
	
	private int[] durations;
	public int page;
	/** The number of '#' breaks, so the last page is the one where page equals it. */
	public int pageCount;
}
