/*
 * Holds one advertisement's fields, which are filled either through the setters or all at once by
 * setInfo from a pipe-separated record; MainActivity reads the type to choose banner or dialog
 * display and reads the package for the market link.
 */
package com.elrolia;

public class MyAd 
{
	private int iId, iType, iPercent;
	private String strImgUrl, strText, strLang, strTitle, strDes, strPackage, strReq;
	
	public int getId() 
	{
		return iId;
	}
	
	public void setId(int id) 
	{
		this.iId = id;
	}
	
	public int getType() 
	{
		return iType;
	}
	
	public void setType(int type) 
	{
		this.iType = type;
	}
	
	public int getPercent() 
	{
		return iPercent;
	}
	
	public void setPercent(int percent) 
	{
		iPercent = percent;
	}
	
	public String getLang() 
	{
		return strLang;
	}
	
	public void setLang(String lang) 
	{
		strLang = lang;
	}
	
	public String getImgUrl() 
	{
		return strImgUrl;
	}
	
	public void setImgUrl(String imgUrl) 
	{
		this.strImgUrl = imgUrl;
	}
	
	public void setDes(String str)
	{
		strDes = str;
	}
	
	public String getDes()
	{
		return strDes;
	}
	
	public void setTitle(String str)
	{
		strTitle = str;
	}
	
	public String getTitle()
	{
		return strTitle;
	}

	public String getText() 
	{
		return strText;
	}
	
	public void setText(String text) 
	{
		strText = text;
	}

	public String getPackage() 
	{
		return strPackage;
	}

	public void setPackage(String pkg) 
	{
		this.strPackage = pkg;
	}

	public String getReqPkg() 
	{
		return strReq;
	}

	public void setReqPkg(String requiredPackage) 
	{
		strReq = requiredPackage;
	}

	// Sets values from a "|"-separated string with nine fields
	
	public boolean setInfo(String str)
	{
		boolean ok = true;
		if(str != null)
		{
			// The pipe is escaped because split takes a regex, and trailing empty fields are
			// dropped, so a record that ends in empty fields has fewer than nine parts and is
			// rejected.
			String[] st = str.split("\\|");
			if(st.length == 9)
			{
				// For example, 1|en|u|t|ti|d|p|r|50 sets type 1 and percent 50. A non-numeric
				// first or last field makes parseInt throw NumberFormatException instead of
				// returning false.
				iType = Integer.parseInt(st[0]);
				strLang = st[1];
				strImgUrl = st[2];
				strText = st[3];
				strTitle = st[4];
				strDes = st[5];
				strPackage = st[6];
				strReq = st[7];
				iPercent = Integer.parseInt(st[8]);
			}
			else
			{
				ok = false;
			}
		}
		else
		{
			ok = false;
		}
		
		return ok;
	}
}
