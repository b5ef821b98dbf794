/*
 * Converts layout coordinates designed for a 1080×1920 reference screen into pixels for the
 * current display, and builds the touch points for the bra and briefs layouts. The constructor
 * builds three scaled quadrilaterals, and getPoints returns each one's four corners plus a centre
 * point. The creat… methods build fixed TouchPoint lists in reference coordinates, then scale the
 * positions and both radii in place with toratex/toratey. creatTwoBraPointLocation is the
 * exception: it scales against the size of a bitmap, from an 886×1326 reference. The context must
 * be an Activity, because every scaling call casts it to read the window's display metrics.
 */
package com.lanvato.underwear.logic.blueTooth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.lanvato.underwear.model.bluetooth.MyPoint;
import com.lanvato.underwear.model.bluetooth.Rectangle;
import com.lanvato.underwear.ui.app.view.bluetooth.TouchButton;
import com.lanvato.underwear.ui.app.view.bluetooth.TouchPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PointHelper
{
	/**
	 * 校正后的信息，座标是以1920*1080为基准 左胸罩信息
	 */
	private Rectangle leftBra;
	/**
	 * 右胸罩信息
	 */
	private Rectangle rightBra;
	/**
	 * 内裤信息
	 */
	private Rectangle briefs;
	/**
	 * Must be an Activity: toratex and toratey cast it to reach the window manager, and any other
	 * Context throws ClassCastException.
	 */
	private Context context;
	public PointHelper(Context context)
	{
		this.context = context;
		// Must run after the context is stored, because every corner is passed through
		// toratex/toratey, and those read the context's display.
		initRectangle();
	}
	/**
	 * The corners are given in reference units and scaled once, here. For example, on a 720×1280
	 * display, 370.65 becomes 370.65*720/1080 = 247.1 and 478.57 becomes 478.57*1280/1920 =
	 * 319.05.
	 */
	private void initRectangle()
	{
		leftBra = new Rectangle(new MyPoint(toratex(370.65F),
				toratey(478.57F)), new MyPoint(toratex(370.65F),
				toratey(616.57F)), new MyPoint(toratex(470.65F),
				toratey(495.57F)), new MyPoint(toratex(491.65F),
				toratey(604.57F)));
		rightBra = new Rectangle(
				new MyPoint(toratex(647.4F), toratey(468.57F)),
				new MyPoint(toratex(638.65F), toratey(626.57F)),
				new MyPoint(toratex(770.28F), toratey(641.58F)),
				new MyPoint(toratex(775.28F), toratey(593.51F)));
		briefs = new Rectangle(new MyPoint(toratex(454.57F),
				toratey(879.35F)), new MyPoint(toratex(461.57F),
				toratey(1045.27F)), new MyPoint(toratex(694.35F),
				toratey(927.33F)), new MyPoint(toratex(702.34F),
				toratey(1025.28F)));
	}
	/**
	 * 获取点的坐标信息， 已转换过坐标
	 * 
	 * @return List<MyPoint>
	 */
	public List<MyPoint> getPoints()
	{
		// Returns 15 points, five per shape in the order left bra, right bra, briefs. Each shape
		// contributes left-up, left-down, right-down and right-up, then a centre. The centre takes
		// x as the mean of the two upper corners and y as the mean of the left corners. For the
		// left bra in reference units that gives x=(370.65+470.65)/2=420.65 and
		// y=(616.57+478.57)/2=547.57, before scaling.
		List<MyPoint> list = new ArrayList<MyPoint>();
		list.add(leftBra.getLeftUp());
		list.add(leftBra.getLeftDown());
		list.add(leftBra.getRightDown());
		list.add(leftBra.getRightUp());
		list.add(new MyPoint((leftBra.getLeftUp().getPointx() + leftBra.getRightUp().getPointx())
				/ 2, (leftBra.getLeftDown().getPointy() + leftBra.getLeftUp().getPointy()) / 2));
		list.add(rightBra.getLeftUp());
		list.add(rightBra.getLeftDown());
		list.add(rightBra.getRightDown());
		list.add(rightBra.getRightUp());
		list.add(new MyPoint((rightBra.getLeftUp().getPointx() + rightBra.getRightUp().getPointx())
				/ 2, (rightBra.getLeftDown().getPointy() + rightBra.getLeftUp().getPointy()) / 2));
		list.add(briefs.getLeftUp());
		list.add(briefs.getLeftDown());
		list.add(briefs.getRightDown());
		list.add(briefs.getRightUp());
		list.add(new MyPoint((briefs.getLeftUp().getPointx() + briefs.getRightUp().getPointx()) / 2,
				(briefs.getLeftDown().getPointy() + briefs.getLeftUp().getPointy()) / 2));
		return list;
	}
	/**
	 * 两个胸罩的触点，已转换过坐标
	 * 
	 * @return List<TouchButton>
	 */
	public List<TouchButton> creatTwoBraPoint()
	{
		// Builds eight points, four around the left cup and four mirrored about x=540 for the
		// right. The x values pair up to 1080: 320↔760, 160↔920, 260↔820 and 440↔640. The final
		// constructor arguments pair up as 7↔2, 8↔1, 5↔4 and 6↔3.
		List<TouchButton> braList = new ArrayList<TouchButton>();
		int outerR = 46;
		int circleR = 45;
		// 1
		braList.add(new TouchPoint(320, 800, outerR, circleR, -1, null, 7));
		// 2
		braList.add(new TouchPoint(160, 830, outerR, circleR, -1, null, 8));
		// 3
		braList.add(new TouchPoint(260, 980, outerR, circleR, -1, null, 5));
		// 4
		braList.add(new TouchPoint(440, 930, outerR, circleR, -1, null, 6));
		// 1
		braList.add(new TouchPoint(760, 800, outerR, circleR, -1, null, 2));
		// 2
		braList.add(new TouchPoint(920, 830, outerR, circleR, -1, null, 1));
		// 3
		braList.add(new TouchPoint(820, 980, outerR, circleR, -1, null, 4));
		// 4
		braList.add(new TouchPoint(640, 930, outerR, circleR, -1, null, 3));
		// Positions are scaled on each axis separately, but both radii use only the width ratio,
		// so circles stay round on screens with a different aspect ratio. For example, a radius of
		// 45 becomes 30 on a 720-wide screen.
		Iterator<TouchButton> iterator = braList.iterator();
		while (iterator.hasNext())
		{
			TouchButton button = iterator.next();
			button.setPointx(toratex(button.getPointx()));
			button.setPointy(toratey(button.getPointy()));
			// Every entry added above is a TouchPoint, so this branch is taken for each one.
			if (button instanceof TouchPoint)
			{
				TouchPoint tp = (TouchPoint)button;
				tp.setNormalRadius(toratex(tp.getNormalRadius()));
				tp.setSelectRadius(toratex(tp.getSelectRadius()));
			}
		}
		return braList;
	}
	/**
	 * 按图片尺寸计算两个胸罩的触点
	 * 
	 * @param bitmap 图片
	 * @return List<TouchButton>
	 */
	public List<TouchButton> creatTwoBraPointLocation(Bitmap bitmap)
	{
		// Positions are proportional to the bitmap instead of the screen, using integer arithmetic
		// that truncates. For a 443×663 bitmap, 190*443/886 = 95 and 780*663/1326 = 390. The radii
		// are passed unscaled here, unlike in creatTwoBraPoint.
		List<TouchButton> braList = new ArrayList<TouchButton>();
		int outerR = 51;
		int circleR = 50;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// 1
		braList.add(new TouchPoint(190 * w / 886, 780 * h / 1326, outerR, circleR, -1, null, 7));
		// 2
		braList.add(new TouchPoint(170 * w / 886, 1100 * h / 1326, outerR, circleR, -1, null, 8));
		// 3
		braList.add(new TouchPoint(300 * w / 886, 1200 * h / 1326, outerR, circleR, -1, null, 5));
		// 4
		braList.add(new TouchPoint(310 * w / 886, 900 * h / 1326, outerR, circleR, -1, null, 6));
		// 1
		braList.add(new TouchPoint(690 * w / 886, 780 * h / 1326, outerR, circleR, -1, null, 2));
		// 2
		braList.add(new TouchPoint(716 * w / 886, 1100 * h / 1326, outerR, circleR, -1, null, 1));
		// 3
		braList.add(new TouchPoint(586 * w / 886, 1200 * h / 1326, outerR, circleR, -1, null, 4));
		// 4
		braList.add(new TouchPoint(576 * w / 886, 900 * h / 1326, outerR, circleR, -1, null, 3));
		return braList;
	}
	// 女士内裤
	public List<TouchButton> creatWomanBriefs()
	{
		// Four points in one column at the reference centre x=540, spaced 140 apart from y=540 to
		// y=960. The final argument counts down from 4 at the top to 1 at the bottom.
		List<TouchButton> braList = new ArrayList<TouchButton>();
		int centerX = 540;
		int circleR = 45;
		braList.add(new TouchPoint(centerX, 540, 46, circleR, -1, null, 4));
		braList.add(new TouchPoint(centerX, 680, 46, circleR, -1, null, 3));
		braList.add(new TouchPoint(centerX, 820, 46, circleR, -1, null, 2));
		braList.add(new TouchPoint(centerX, 960, 46, circleR, -1, null, 1));
		Iterator<TouchButton> iterator = braList.iterator();
		while (iterator.hasNext())
		{
			TouchButton button = iterator.next();
			button.setPointx(toratex(button.getPointx()));
			button.setPointy(toratey(button.getPointy()));
			if (button instanceof TouchPoint)
			{
				TouchPoint tp = (TouchPoint)button;
				tp.setNormalRadius(toratex(tp.getNormalRadius()));
				tp.setSelectRadius(toratex(tp.getSelectRadius()));
			}
		}
		return braList;
	}
	// 第二个内裤
	public List<TouchButton> creatWomanBriefs2()
	{
		// Same column as creatWomanBriefs, shifted 160 units up, so y runs from 380 to 800.
		List<TouchButton> braList = new ArrayList<TouchButton>();
		int centerX = 540;
		int circleR = 45;
		braList.add(new TouchPoint(centerX, 380, 46, circleR, -1, null, 4));
		braList.add(new TouchPoint(centerX, 520, 46, circleR, -1, null, 3));
		braList.add(new TouchPoint(centerX, 660, 46, circleR, -1, null, 2));
		braList.add(new TouchPoint(centerX, 800, 46, circleR, -1, null, 1));
		Iterator<TouchButton> iterator = braList.iterator();
		while (iterator.hasNext())
		{
			TouchButton button = iterator.next();
			button.setPointx(toratex(button.getPointx()));
			button.setPointy(toratey(button.getPointy()));
			if (button instanceof TouchPoint)
			{
				TouchPoint tp = (TouchPoint)button;
				tp.setNormalRadius(toratex(tp.getNormalRadius()));
				tp.setSelectRadius(toratex(tp.getSelectRadius()));
			}
		}
		return braList;
	}
	/**
	 * 获取格子内裤
	 */
	public List<TouchButton> creatManBriefs()
	{
		// Two columns at x=440 and x=640, symmetric about 540, with four rows 150 apart from y=550
		// to y=1000. The final argument runs 1–4 down the left column and 8–5 down the right.
		List<TouchButton> braList = new ArrayList<TouchButton>();
		int circleR = 45;
		braList.add(new TouchPoint(440, 550, 46, circleR, -1, null, 1));
		braList.add(new TouchPoint(640, 550, 46, circleR, -1, null, 8));
		braList.add(new TouchPoint(440, 700, 46, circleR, -1, null, 2));
		braList.add(new TouchPoint(640, 700, 46, circleR, -1, null, 7));
		braList.add(new TouchPoint(440, 850, 46, circleR, -1, null, 3));
		braList.add(new TouchPoint(640, 850, 46, circleR, -1, null, 6));
		braList.add(new TouchPoint(440, 1000, 46, circleR, -1, null, 4));
		braList.add(new TouchPoint(640, 1000, 46, circleR, -1, null, 5));
		Iterator<TouchButton> iterator = braList.iterator();
		while (iterator.hasNext())
		{
			TouchButton button = iterator.next();
			button.setPointx(toratex(button.getPointx()));
			button.setPointy(toratey(button.getPointy()));
			if (button instanceof TouchPoint)
			{
				TouchPoint tp = (TouchPoint)button;
				tp.setNormalRadius(toratex(tp.getNormalRadius()));
				tp.setSelectRadius(toratex(tp.getSelectRadius()));
			}
		}
		return braList;
	}
	/**
	 * 获取格子内裤
	 */
	public List<TouchButton> creatManBriefs2()
	{
		// Same grid as creatManBriefs, shifted 60 units up, so rows run from 490 to 940.
		List<TouchButton> braList = new ArrayList<TouchButton>();
		int circleR = 45;
		braList.add(new TouchPoint(440, 490, 46, circleR, -1, null, 1));
		braList.add(new TouchPoint(640, 490, 46, circleR, -1, null, 8));
		braList.add(new TouchPoint(440, 640, 46, circleR, -1, null, 2));
		braList.add(new TouchPoint(640, 640, 46, circleR, -1, null, 7));
		braList.add(new TouchPoint(440, 790, 46, circleR, -1, null, 3));
		braList.add(new TouchPoint(640, 790, 46, circleR, -1, null, 6));
		braList.add(new TouchPoint(440, 940, 46, circleR, -1, null, 4));
		braList.add(new TouchPoint(640, 940, 46, circleR, -1, null, 5));
		Iterator<TouchButton> iterator = braList.iterator();
		while (iterator.hasNext())
		{
			TouchButton button = iterator.next();
			button.setPointx(toratex(button.getPointx()));
			button.setPointy(toratey(button.getPointy()));
			if (button instanceof TouchPoint)
			{
				TouchPoint tp = (TouchPoint)button;
				tp.setNormalRadius(toratex(tp.getNormalRadius()));
				tp.setSelectRadius(toratex(tp.getSelectRadius()));
			}
		}
		return braList;
	}
	/**
	 * Reads the display metrics on every call and scales linearly from the 1080 reference width.
	 * For example, 540 on a 1440-pixel-wide display gives 720.
	 */
	public float toratex(float x)
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕尺寸
		return (x * dm.widthPixels / 1080);
	}
	/**
	 * Scales from the 1920 reference height. heightPixels from getMetrics can leave out system
	 * decorations, so the vertical ratio may differ from the horizontal one.
	 */
	public float toratey(float y)
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕尺寸
		return (y * dm.heightPixels / 1920);
	}
}
