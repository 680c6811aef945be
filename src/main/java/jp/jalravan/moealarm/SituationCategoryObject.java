/*
 * Immutable pair of a situation category's numeric id and display name, set once in the
 * constructor and read through the two getters.
 */
package jp.jalravan.moealarm;

public class SituationCategoryObject {
	private int situationCategoryId;
	private String situationCategoryName;
	public SituationCategoryObject(int id, String categoryName) {
		this.situationCategoryId = id;
		this.situationCategoryName = categoryName;
	}

	public int getSituationCategoryId() {
		return situationCategoryId ;
	}
	public String getSituationCategoryName() {
		return situationCategoryName;
	}
}
