/*
 * Holds the link data for one textured button: button name, image name, target URL and screen
 * position. Fields start as empty strings and a Point at the origin. setPosition stores the given
 * Point object itself. After terminate, every getter returns null.
 */
package jp.jalravan.moealarm;

import android.graphics.Point;

//テクスチャオブジェクトのリンク情報
public class LinkObject
{
	private String 				mBtnName 				= "";							//テクスチャ名
	private String 				mImageName 				= "";							//テクスチャパス
	private String 				mUrl 					= "";							//リンクURL
	private Point 				mPosition 				= new Point();					//座標
	
	public LinkObject ()
	{
	}
	
	public void terminate()
	{
		mBtnName 		= null;
		mImageName 		= null;
		mUrl 			= null;
		mPosition 		= null;
	}
	
	public void setBtnName(String btnName)
	{
		mBtnName = btnName;
	}
	
	public String getBtnName()
	{
		return mBtnName;
	}
	
	public void setImageName(String imageName)
	{
		mImageName = imageName;
	}
	
	public String getImageName()
	{
		return mImageName;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	public void setPosition(Point position)
	{
		mPosition = position;
	}
	
	public Point getPosition()
	{
		return mPosition;
	}
}
