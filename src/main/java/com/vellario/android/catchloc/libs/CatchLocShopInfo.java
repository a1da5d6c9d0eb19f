package com.vellario.android.catchloc.libs;

/**
 * 샵 상품 정보
 * CatchLoc Shop Item Information
 *
 */
public class CatchLocShopInfo { 
	//상품 고유번호
	//Shop Item Sn
	public int GoodsSn;
	//상품 타입
	//Shop Item Type
	public String GoodsType;
	//상품 가격
	//Shop Item Price
	public int Price;
	//상품 단위
	//Shop Item Unit
	public String Unit;
	//상품 설명 HTML
	//Shop Item Desc HTML
	public String ItemDesc;
	//아이템 고유번호
	//Shop Item Sn
	public int ItemSn;
	//아이템 이름
	//Shop Item Name
	public String ItemName;
	//아이템 종류
	//Shop Item Type
	public String ItemType;
	//이미지 Url
	//Shop Image Url
	public String Image;
	//정보 Link
	//Shop Info Link
	public String InfoLink;	
	//구매 Link
	//Shop Buy Link
	public String BuyLink;
	//Package Info
	//Shop Package Info
	public String PackageInfo;
	//MyStatus Info
	//Shop myStatus Info
	public String MyStatus;
	//유효 기간
	//Shop Valid Day
	public int ValidDay;
	//비고
	//Shop Remarks
	public String Remarks;
}
