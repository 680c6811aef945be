/*
 * Describes one costume part for drawing: its kind, the material file names it needs, the bitmaps
 * loaded for them, and the point to draw at. The bitmap list starts empty and is filled through
 * addCostumePartsMaterialBitmap. The file-name list is read by index, and a null list counts as
 * empty.
 */
package jp.jalravan.moealarm;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

import jp.jalravan.utility.GeneralLibrary;

public class CostumePartsObject {

	private GeneralManager.COSTUME_PARTS_KIND mCostumePartsKind;
	private ArrayList<String> mCostumePartsMaterialFileNames;
	private ArrayList<Bitmap> mCostumePartsMaterialBitmaps = null;
	private Point mDrawPoint = null;
	
	public CostumePartsObject(GeneralManager.COSTUME_PARTS_KIND kind, ArrayList<String> materialFileNames, int x, int y) {
		mCostumePartsKind = kind;
		// Keeps the caller's list reference rather than copying it.
		mCostumePartsMaterialFileNames = materialFileNames; 
		mCostumePartsMaterialBitmaps = new ArrayList<>(); 
		mDrawPoint = new Point(x, y);
	}
	
	public Point getDrawPos() {
		return mDrawPoint;
	}
	
	public void addCostumePartsMaterialBitmap(Bitmap bitmap) {
		mCostumePartsMaterialBitmaps.add(bitmap);
	}

	public ArrayList<Bitmap> getCostumePartsMaterialBitmaps() {
		return mCostumePartsMaterialBitmaps;
	}
	
	public GeneralManager.COSTUME_PARTS_KIND getCostumePartsKind() {
		return mCostumePartsKind;
	}
	
	public int getCostumePartsMaterialNum() {
		// A null name list counts as zero materials.
		if (mCostumePartsMaterialFileNames == null) { return 0; }
		
		return mCostumePartsMaterialFileNames.size();
	}
	
	public String getCostumePartsMaterialFileName(int index) {
		if (mCostumePartsMaterialFileNames == null) { return null; }
		
		String fileName = null;
		
		// An out-of-range index is caught and logged, and null is returned; index 3 on a two-name
		// list gives null.
		try {
			fileName = mCostumePartsMaterialFileNames.get(index);
		} catch (Exception e) {
			GeneralLibrary.debugLog(e.toString());
		}
		
		return fileName;
	}
}
