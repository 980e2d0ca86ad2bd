/*
 * Runs a tile-swap matching game as a View. The grid body is indexed [column][row] and holds tile
 * types from 1 to blockCount, with 0 for an empty cell. run() reposts itself every delay
 * milliseconds; each tick counts down the timer, shows a dialog on timeout or once the score
 * reaches 2000, calls logic(), redraws and updates pb, so pb must be assigned before the first
 * run(). A first touch selects a cell, and a second touch swaps it with the neighbour in that
 * direction. logic() then looks for runs of three, undoes a swap that made none, turns matched
 * cells into Bomb effects and points, and lets doDown refill the board.
 */
package com.alvavia.ffg.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.ffg.GameActivity;
import com.alvavia.ffg.R;
import com.alvavia.ffg.Store;
import com.alvavia.ffg.effect.Bomb;

import java.util.Random;

/**
 * 视图组件 - 主游戏界面
 */
public class GameView extends View implements Runnable {
	/**
	 * The constructor overwrites these statics with the real screen size, and ITEM_SIZE becomes
	 * screenWidth / BODY_W, so a width of 480 gives 60-pixel cells.
	 */
	public static int SCREEN_H = 400;
	public static int SCREEN_W = 320;
	public static int ITEM_SIZE = 40; // 图标方块大小

	public int BODY_H = 9;
	public final int BODY_W = 8;
	private Bitmap[] penguin;
	private Bitmap[] block;
	private Bitmap cursor1;// 光标
	public ProgressBar pb;
	int[][] body;

	/**
	 * Scratch marks for checkClear: 0 means unmarked, 2 means part of the run being measured, and
	 * 1 means confirmed for removal. checkClear resets every cell to 0 before it returns.
	 */
	int[][] clear;

	Context context;
	// 方块图标数量
	int blockCount = 10;

	Random random;
	// 常量 -1 意味着第一次启动
	int currentX = -1;
	int currentY = -1;
	/**
	 * This is set during field initialisation, before the constructor recomputes ITEM_SIZE, so it
	 * holds the value ITEM_SIZE had at that moment.
	 */
	final int caseWidth = ITEM_SIZE;
	// 运动间隔
	private int delay = 100;
	// 选中项
	int selectedX;
	int selectedY;
	// 游戏状态
	public int gameState = 2;
	// 画笔
	Paint paint = new Paint();
	/** 游戏分数 */
	int gameScore;
	/** 奖励分数 */
	private int awardScore;
	// 爆炸效果
	Bomb bomb;
	// 各种判断和标志量
	boolean isDown;
	boolean isClear;
	boolean isSelected;
	boolean isExchange;
	private Store store;
	private boolean soundable;

	// 进度时间
	public int progressTime = 100000;
	/**
	 * Each tick subtracts delay, so 100000 lasts 1000 ticks of 100 ms.
	 */
	public int curProgress = 100000;
	// 难度
	public int difficulty = 0;

	/**
	 * Current level; finishing level 19 ends the run.
	 */
	public int pass = 1;

	/**
	 * 视图组件 - 游戏界面构造函数
	 */
	public GameView(Context context, int screenWidth, int screenHeight, int degree) {
		super(context);

		this.context = context;
		this.setFocusable(true);

		paint.setColor(Color.GRAY);
		paint.setTextSize(22);

		penguin = new Bitmap[10];
		random = new Random();

		// 初始化body数组
		body = new int[BODY_W][BODY_H];
		clear = new int[BODY_W][BODY_H];

		// Starting with isClear true makes the first logic() call doDown, which fills the all-zero
		// board.
		isClear = true;

		// 难度
		difficulty = degree;
		SCREEN_W = screenWidth;
		SCREEN_H = screenHeight;

		ITEM_SIZE = screenWidth / BODY_W;

		loadFP();
		// loadFP must run first, because Bomb is handed the block array that loadFP builds.
		bomb = new Bomb(this.context, block, SCREEN_W, SCREEN_H);

		store = new Store(context);

	}

	public void loadFP() {
		// 加载图标
		Resources r = this.getResources();
		cursor1 = BitmapFactory.decodeResource(r, R.drawable.cursor1);
		penguin[0] = BitmapFactory.decodeResource(r, R.drawable.na);
		penguin[1] = BitmapFactory.decodeResource(r, R.drawable.nb);
		penguin[2] = BitmapFactory.decodeResource(r, R.drawable.nc);
		penguin[3] = BitmapFactory.decodeResource(r, R.drawable.nd);
		penguin[4] = BitmapFactory.decodeResource(r, R.drawable.ne);
		penguin[5] = BitmapFactory.decodeResource(r, R.drawable.nf);
		penguin[6] = BitmapFactory.decodeResource(r, R.drawable.ng);
		penguin[7] = BitmapFactory.decodeResource(r, R.drawable.nh);
		penguin[8] = BitmapFactory.decodeResource(r, R.drawable.ni);
		penguin[9] = BitmapFactory.decodeResource(r, R.drawable.nj);

		// 按照难度载入不同的图形
		blockCount = difficulty - 1 + 8;
		block = new Bitmap[blockCount];
		for (int i = 0; i < blockCount; i++) {
			block[i] = penguin[i];
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paintPlaying(canvas);
	}

	/** 游戏过程画面 */
	private void paintPlaying(Canvas canvas) {
		// 设置裁减
		canvas.clipRect(0, 0, SCREEN_W, SCREEN_H);

		// 游戏分数 剩余（局）
		TextView restScore = (TextView) ((GameActivity) context).findViewById(R.id.restScore);
		// Shows the points still needed to reach the 2000 that clears the level.
		restScore.setText(context.getResources().getString(R.string.restscore) + String.valueOf(2000 - gameScore));
		TextView currentPass = (TextView) ((GameActivity) context).findViewById(R.id.currentPass);
		currentPass.setText(context.getResources().getString(R.string.level_1) + " " + pass + " "
				+ context.getResources().getString(R.string.level_2));

		// 当初始化游戏或选中新的方格时显示光标
		if (isSelected) {
			canvas.drawBitmap(cursor1, currentX * ITEM_SIZE, currentY * ITEM_SIZE, paint);
		}
		// Effects are drawn before the tiles. Cells that were just cleared hold 0 and paintBlock
		// skips them, so the shrinking bitmap shows through there.
		bomb.paint(canvas, paint,soundable);

		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				paintBlock(canvas, body[i][j], ITEM_SIZE * i, ITEM_SIZE * j);
			}
		}

		// 用完之后置0
		awardScore = 0;
	}

	private void paintBlock(Canvas canvas, int i, int x, int y) {
		// Tile values are 1-based, so an empty cell (0) becomes -1 and is skipped.
		i = i - 1;
		if (i < 0 || i >= block.length)
			return;
		// 裁减图片
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(block[i], x, y, paint);
		canvas.restore();
	}

	/**
	 * Each move method targets the cell next to the selection, not the touched cell. For example,
	 * with (2,2) selected, a touch at (6,7) goes to moveRightDown and swaps with (3,3). At the
	 * board edge the selection is simply dropped.
	 */
	private void moveDown() {
		if (selectedY == BODY_H - 1) {
			isSelected = false;
		} else {
			currentY = selectedY + 1;
			setExchange();
		}
	}

	private void moveLeft() {
		if (selectedX == 0) {
			isSelected = false;
		} else {
			currentX = selectedX - 1;
			setExchange();
		}
	}

	private void moveLeftDown() {
		if (selectedX == 0 || selectedY == BODY_H - 1) {
			isSelected = false;
		} else {
			currentX = selectedX - 1;
			currentY = selectedY + 1;
			setExchange();
		}
	}

	private void moveLeftUp() {
		if (selectedX == 0 || selectedY == 0) {
			isSelected = false;
		} else {
			currentX = selectedX - 1;
			currentY = selectedY - 1;
			setExchange();
		}
	}

	private void moveRight() {
		if (selectedX == BODY_W - 1) {
			isSelected = false;
		} else {
			currentX = selectedX + 1;
			setExchange();
		}
	}

	private void moveRightDown() {
		if (selectedX == BODY_W - 1 || selectedY == BODY_H - 1) {
			isSelected = false;
		} else {
			currentX = selectedX + 1;
			currentY = selectedY + 1;
			setExchange();
		}
	}

	private void moveRightUp() {
		if (selectedY == 0 || selectedX == BODY_W - 1) {
			isSelected = false;
		} else {
			currentX = selectedX + 1;
			currentY = selectedY - 1;
			setExchange();
		}
	}

	private void moveUp() {
		if (selectedY == 0) {
			isSelected = false;
		} else {
			currentY = selectedY - 1;
			setExchange();
		}
	}

	@Override
	public void run() {
		// A stored value of 0 for "sound" means effects are on; it is reread on every tick.
		if (store.load("sound") == 0)
			soundable = true;
		else
			soundable = false;

		// 如果状态为游戏中则进行画面更新
		if (gameState == 2) {
			// 更新进度条 并判断当前关数下是否超时，如果超时，不继续进行，可以选择重来或者是返回（写入存储）
			curProgress -= delay;
			if (curProgress <= 0) {
				// 游戏结束
				toState(1);
				// Stores the level reached under a key for each difficulty.
				store.save("pass" + difficulty, pass);
				// 提示是否重新开始当前或者是退出
				String message = context.getResources().getString(R.string.gameover);
				message += context.getResources().getString(R.string.text_2);
				new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
						.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 重来当前一局本局
								Intent intent = new Intent(context, GameActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("difficulty", difficulty);
								intent.putExtra("pass", 1);
								intent.putExtra("totalScore", 0);

								context.startActivity(intent);
								((Activity) context).finish();
							}
						}).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).show();
			}

			// 过关
			if (gameScore >= 2000) {
				// 停止更新，避免重复弹出对话框
				toState(1);
				if (soundable) {
					((GameActivity) context).music.pass();
				}
				if (pass == 19) {
					// 结束了
					store.save("pass" + difficulty, pass);
					String message = context.getResources().getString(R.string.text_8);
					new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
							.setPositiveButton(R.string.newgame, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 重来
									Intent intent = new Intent(context, GameActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("difficulty", difficulty);
									intent.putExtra("pass", 1);
									intent.putExtra("totalScore", 0);
									context.startActivity(intent);
									((Activity) context).finish();
								}
							}).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
						}
					}).show();
				} else {
					String message = context.getResources().getString(R.string.text_6);
					message += pass;
					message += context.getResources().getString(R.string.text_7);

					new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
							.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 进入下一关
									Intent intent = new Intent(context, GameActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("difficulty", difficulty);
									// The pre-increment advances this view's pass field and sends
									// the next level number to the new activity.
									intent.putExtra("pass", ++pass);
									context.startActivity(intent);
									((Activity) context).finish();
								}
							}).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
						}
					}).show();
				}
			}
		}

		// Game logic runs before invalidate so the redraw shows this tick's state; postDelayed
		// then schedules the next tick.
		logic();
		invalidate();
		postDelayed(this, delay);
		// 更新bar
		pb.setProgress(curProgress);
	}

	private void logic() {
		// 在连消过程中一直执行片段的移动，直到移动完成
		bomb.move();
		// 如果发生了交换或者有下落则继续检测是否发生消除
		if (isDown || isExchange) {
			// Runs after a swap or a drop; the drop case catches cascades.
			isClear = checkClear();
			isDown = false;
			// 如果是由于交换方块导致的检测，则进行实际的交换，若由于下落导致的，则不进行实际的交换
			if (isExchange && !isClear) {
				// A swap that made no match is undone by calling doExchange again on the same two
				// cells. That call sets isExchange, which the next line clears, so the undone swap
				// is not checked again.
				doExchange();
			}
			isExchange = false;
		}

		// 进行实际的下落
		if (isClear) {
			// doDown reports whether any cell was empty; if so, the next tick checks the refilled
			// board for new matches.
			isDown = doDown();
			isClear = false;
		}

		// 游戏分数随得分增长
		gameScore += awardScore;
	}

	private boolean doDown() {
		boolean isDown = false;
		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				if (body[i][j] == 0) {
					// Cells are scanned from top to bottom, so one pass fills every gap in a
					// column. For example, column [A,B,0,0] becomes [r1,A,B,0] at j=2 and then
					// [r2,r1,A,B] at j=3.
					int t = j;
					// 循环实现片段的下落
					while (t > 0) {
						body[i][t] = body[i][t - 1];
						t--;
					}
					// 第一排补一个方块，无论这个片段被消掉了多少段，只需每次下落一格，就可以满屏补满；
					body[i][0] = Math.abs(random.nextInt() % blockCount) + 1;
					// 只要检三次的某一次出现了爆破情况，就动画直到包括最后一次的除0
					isDown = true;
				}
			}
		}
		return isDown;
	}

	private boolean checkClear() {

		boolean tag = false;
		awardScore = 0;

		// For each cell, the run along row j is measured and then the run along column i. A run of
		// three or more turns its 2-marks into 1; a shorter run resets them to 0. For example,
		// types 3,3,3,5 in columns 0 to 3 of one row mark three cells, which earns 30 points.
		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				// 已进入消失列表则跳过
				if (clear[i][j] == 1) {
					// A cell already confirmed for removal is not measured again.
					continue;
				}

				boolean rowMatch = false;
				boolean columnMatch = false;
				// 初始化可消除方格的计数变量比较块X是否相同
				int t = 1;
				clear[i][j] = 2;
				// 向左判断
				int k = i - 1;
				while (k >= 0 && body[i][j] == body[k][j]) {
					t++;
					if (clear[k][j] == 0) {
						clear[k][j] = 2;
					}
					k--;

				}
				// 向右判断
				k = i + 1;
				while (k < body.length && body[i][j] == body[k][j]) {
					t++;
					if (clear[k][j] == 0) {
						clear[k][j] = 2;
					}
					k++;

				}
				if (t >= 3) {
					// 可消除标志位
					rowMatch = true;
				}
				for (int i1 = 0; i1 < clear.length; i1++) {
					if (clear[i1][j] == 2) {
						// This amounts to tag = tag || rowMatch, so tag stays true once any match
						// is found.
						if (tag || rowMatch) {
							tag = true;
						} else {
							tag = false;
						}
						if (rowMatch && clear[i1][j] == 2) {
							// 标记为消失
							clear[i1][j] = 1;
						} else {
							clear[i1][j] = 0;
						}
					}
				}
				t = 1;
				// Without a row match, the resetting loop set this cell back to 0, so it is marked
				// 2 again for the vertical count. With a row match it stays 1, and the vertical
				// pass cannot demote it because that pass only changes 2-marks.
				if (rowMatch == false) {
					clear[i][j] = 2;
				}
				// 向上判断
				k = j - 1;
				while (k >= 0 && body[i][j] == body[i][k]) {
					t++;
					if (clear[i][k] == 0) {
						clear[i][k] = 2;
					}
					k--;
				}
				// 向下判断
				k = j + 1;
				while (k < body[i].length && body[i][j] == body[i][k]) {
					t++;
					if (clear[i][k] == 0) {
						clear[i][k] = 2;
					}
					k++;
				}
				if (t >= 3) {
					columnMatch = true;
				}
				for (int i1 = 0; i1 < clear[i].length; i1++) {
					if (clear[i][i1] == 2) {
						if (tag || columnMatch) {
							tag = true;
						} else {
							tag = false;
						}
						if (columnMatch && clear[i][i1] == 2) {
							clear[i][i1] = 1;
						} else {
							clear[i][i1] = 0;
						}
					}
				}
			}
		}
		// 此时只有消除位标志1可以消除
		for (int i = 0; i < clear.length; i++) {
			for (int j = 0; j < clear[i].length; j++) {
				if (clear[i][j] == 1) {
					// Add分数
					awardScore += 10;
					// The tile type must be read before the cell is zeroed; subtracting 1 gives
					// its index in block, which Bomb also uses.
					bomb.add(i * ITEM_SIZE, j * ITEM_SIZE, body[i][j] - 1);
					body[i][j] = 0;

				}
				clear[i][j] = 0;
			}
		}
		// Reports whether any run of three was found; logic uses this to keep a swap or undo it.
		return tag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);

		// 屏幕可触区域
		if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > ITEM_SIZE * BODY_H) {
			return result;
		} else {
			if (soundable) {
				((GameActivity) context).music.click();
			}
			// 当前触摸点坐标代表身体数组Body相应的x,y坐标
			currentX = (int) (event.getX() / ITEM_SIZE);
			currentY = (int) (event.getY() / ITEM_SIZE);
			if (isSelected == false) {
				// 第一次按下选中
				isSelected = true;
				// 上次选中块的坐标
				selectedX = currentX;
				selectedY = currentY;
			} else if (currentX > selectedX) {
				// x坐标增加
				if (currentY > selectedY) {
					moveRightDown();
				} else if (currentY < selectedY) {
					moveRightUp();
				} else {
					moveRight();
				}
			} else if (currentX < selectedX) {
				// x坐标减少
				if (currentY > selectedY) {
					moveLeftDown();
				} else if (currentY < selectedY) {
					moveLeftUp();
				} else {
					moveLeft();
				}
			} else if (currentY > selectedY) {
				moveDown();
			} else if (currentY < selectedY) {
				moveUp();
			} else {
				// 选中相同
				isSelected = false;
			}
			return result;
		}
	}

	// 判断有没有即将要进行交换
	public void setExchange() {
		if (isSelected) {
			// The selection is cleared before swapping, so the next touch starts a new selection.
			isSelected = false;
			// 正式交换
			doExchange();
		}
	}

	// 正式交换位置
	private void doExchange() {
		// This bounds guard keeps the array writes below inside the grid.
		if (currentX < 0 || currentX > BODY_W - 1 || currentY < 0 || currentY > BODY_H - 1) {
			// 交换无效
			return;
		}
		// isExchange makes the next logic() call check for matches and undo the swap if it made
		// none.
		isExchange = true;
		int p = body[selectedX][selectedY];
		body[selectedX][selectedY] = body[currentX][currentY];
		body[currentX][currentY] = p;

	}

	public void toState(int state) {
		gameState = state;
	}

}
