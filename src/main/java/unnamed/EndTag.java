/*
 * Token for a closing tag; it keeps the tag name, its owning TileSet and a prefix that is stored
 * as an empty string when null.
 */
package unnamed;

public class EndTag extends Token {

    String prefix;

    String name;

    TileSet owner;

    public EndTag( int type, TileSet owner, String prefix, String name ) {
		super( type, null );
				
		this.owner	= owner;
		this.prefix = prefix == null ? "" : prefix;
		this.name	= name;
	}

	public final String getName() {
		return name;
	}
	
	public String toString() {
		return "EndTag </"+ name + ">";
	}
}
