/*
 * Plain holder: code and name are fixed at construction, and only the selected flag changes.
 */
package myclasses;

/** Checkbox model: a friend's id and name, or a group's name and member ids. */
public class Country {

	private String code;
	private String name;
	private boolean selected;

	public Country(String code, String name, boolean selected) {
		this.code = code;
		this.name = name;
		this.selected = selected;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
