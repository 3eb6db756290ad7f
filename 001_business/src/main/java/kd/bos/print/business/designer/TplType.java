/*
 * Maps each template kind to the metadata type string that toString returns. from treats any
 * string other than "PrintTplMetadata" as PrintTpl.
 */
package kd.bos.print.business.designer;

public enum TplType {

	PrintTpl("PrintMetadata"),

	LibraryTpl("PrintTplMetadata");

	private String type;

	private TplType(String type) {
		this.type = type;
	}

	public String toString() {
		return type;
	}

	public static TplType from(String type) {
		switch (type) {
		case "PrintTplMetadata":
			return LibraryTpl;
		default:
			return PrintTpl;
		}
	}
}
