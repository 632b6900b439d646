/*
 * Draws one or two character textures as 16.16 fixed-point quads centred on the actor's position,
 * and runs a fade-in in which a black texture is drawn over the character with falling alpha.
 * Callers set the texture size first, because initialize zeroes it and every quad scales with it.
 * Each call to drawFadeIn or drawFadeInTwoCharacter advances the fade one step and returns false
 * until the overlay alpha reaches zero. The per-texture alpha lives in fdInAlphaNumMap, and
 * fdInEndFlg marks completion. When a fade starts, 55 is passed to the renderer's setFrameTime,
 * and 111 is passed when it ends.
 */
package jp.co.syritec.actor;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.co.syritec.GLRenderer;
import jp.co.syritec.MotemoteGame;
import jp.co.syritec.texture.TextureDrawer;

public class CharacterActor extends ActorBase {

	/**
	 * キャラクター表示クラス
	 */

	private static int ONE = 0x10000; // 固定小数点の1

	
	/***********フェードイン制御**********/
	// 演出用フェードイン・アウトの速度
	public static final float FPS_NUM_FADE_IN = 18.0f;
	
	// フェードインの遅れフレーム
	private static final int FADE_IN_FRAME_COUNT = 8;
	
	// クラス
	private MotemoteGame motemoteGame;
	
	// テクスチャサイズ
	private int textureWidth = 0;
	private int textureHeight = 0;

	/**
	 * Maps a texture id, held as a decimal string, to the current alpha of its black overlay: 1 at
	 * the start, 0 once faded in. An entry left at 0 makes later fades of that id finish at once.
	 */
	HashMap fdInAlphaNumMap = new HashMap();
	
	/**
	 * Once true, every later fade call for any texture id forces its alpha to 0 and draws it fully
	 * shown, until setFdInEndFlg(false) clears it.
	 */
	private boolean fdInEndFlg = false;
	
	public CharacterActor(MotemoteGame motemoteGame, int x, int y){
		super(x, y, 0f, true);
		this.motemoteGame = motemoteGame;
		this.initialize();
	}
	
	public void draw(GL10 gl, int tex_id){

		// ブレンドモードを有効にする
		gl.glEnable(GL10.GL_BLEND);
		
		// The two -h/2 corners take t=1 and the two +h/2 corners take t=0, so the texture's t=0
		// row lands on the +h/2 edge; s runs from 0 on the left to 1 on the right.
		int texCoords[] = new int[4*2];
		texCoords[ 1] = ONE;
		texCoords[ 2] = ONE;
		texCoords[ 3] = ONE;
		texCoords[ 6] = ONE;

		// The quad is textureWidth by textureHeight, centred on (0,0), in 16.16 units; each size
		// must stay below 32768 for size*ONE to fit in an int. Example: width 200 gives x from
		// -6553600 to 6553600, i.e. -100 to 100.
		int vertices[] = new int[4*3];
		vertices[0] = -textureWidth*ONE/2;  vertices[ 1] = -textureHeight*ONE/2;
		vertices[3] =  textureWidth*ONE/2;  vertices[ 4] = -textureHeight*ONE/2;
		vertices[6] = -textureWidth*ONE/2;  vertices[ 7] =  textureHeight*ONE/2;
		vertices[9] =  textureWidth*ONE/2;  vertices[10] =  textureHeight*ONE/2;
		
		TextureDrawer.drawTexture(gl, tex_id, x, y, 0f, 1.0f, 1.0f, vertices, texCoords);

		// ブレンドモードを無効にする
		gl.glDisable(GL10.GL_BLEND);
	}
	
	public void drawTwoCharacter(GL10 gl, int tex_id1, int tex_id2){

		// ブレンドモードを有効にする
		gl.glEnable(GL10.GL_BLEND);
		
		int texCoords[] = new int[4*2];
		texCoords[ 1] = ONE;
		texCoords[ 2] = ONE;
		texCoords[ 3] = ONE;
		texCoords[ 6] = ONE;

		// Each character gets a quad of half the texture width (±w/4) and full height; both arrays
		// hold the same values.
		int vertices_1[] = new int[4*3];
		vertices_1[0] = -textureWidth*ONE/4;  vertices_1[ 1] = -textureHeight*ONE/2;
		vertices_1[3] =  textureWidth*ONE/4;  vertices_1[ 4] = -textureHeight*ONE/2;
		vertices_1[6] = -textureWidth*ONE/4;  vertices_1[ 7] =  textureHeight*ONE/2;
		vertices_1[9] =  textureWidth*ONE/4;  vertices_1[10] =  textureHeight*ONE/2;

		int vertices_2[] = new int[4*3];
		vertices_2[0] = -textureWidth*ONE/4;  vertices_2[ 1] = -textureHeight*ONE/2;
		vertices_2[3] =  textureWidth*ONE/4;  vertices_2[ 4] = -textureHeight*ONE/2;
		vertices_2[6] = -textureWidth*ONE/4;  vertices_2[ 7] =  textureHeight*ONE/2;
		vertices_2[9] =  textureWidth*ONE/4;  vertices_2[10] =  textureHeight*ONE/2;

		// The centres are 1.5 and 0.5 times the actor's x, so the spacing depends on x rather than
		// on the texture width: x = 240 puts tex_id2 at 360 on the right and tex_id1 at 120 on the
		// left.
		float x1 = x + x/2.0f;
		float x2 = x - x/2.0f;
		// 右
		TextureDrawer.drawTexture(gl, tex_id2, x1, y, 0f, 1.0f, 1.0f, vertices_2, texCoords);
		// 左
		TextureDrawer.drawTexture(gl, tex_id1, x2, y, 0f, 1.0f, 1.0f, vertices_1, texCoords);

		// ブレンドモードを無効にする
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * With the size zeroed, draws produce empty quads until setTextureWidth and setTextureHeight
	 * are called.
	 */
	public void initialize(){
		this.textureWidth = 0;
		this.textureHeight = 0;
	}
	
	/**
	 * @return textureWidth
	 */
	public int getTextureWidth() {
		return textureWidth;
	}

	/**
	 * @param textureWidth セットする textureWidth
	 */
	public void setTextureWidth(int textureWidth) {
		this.textureWidth = textureWidth;
	}

	/**
	 * @return textureHeight
	 */
	public int getTextureHeight() {
		return textureHeight;
	}

	/**
	 * @param textureHeight セットする textureHeight
	 */
	public void setTextureHeight(int textureHeight) {
		this.textureHeight = textureHeight;
	}
	
	/**
	 * One fade step: the character is drawn opaque, the stored alpha drops by 1/frameCount, and
	 * blackTexID is drawn over the character at that alpha; the method returns true once the alpha
	 * has reached 0.
	 */
	public boolean drawFadeIn(GL10 gl, 
							  int texid,
							  int blackTexID,
							  float frameCount,
							  GLRenderer gLRenderer){
		
		boolean done = true;
		// ブレンドモードを有効にする
		gl.glEnable(GL10.GL_BLEND);
		// GL_MODULATE below lets the glColor4f alpha scale the black texture, and this blend
		// function mixes that texture over the character.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 画像のテクスチャ処理
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			
		// フェードインの初期値セット
		if(!fdInAlphaNumMap.containsKey(Integer.toString(texid))){
			// The first call for this id starts the overlay fully black.
			fdInAlphaNumMap.put(Integer.toString(texid), Float.valueOf(1f));
			gLRenderer.setFrameTime(55L);
		}
		
		// フェードイン終了をエンドキーしておく
		if(fdInEndFlg){
			fdInAlphaNumMap.put(Integer.toString(texid), Float.valueOf(0f));
		}
		
		Float fdInAlphaNum = (Float)fdInAlphaNumMap.get(Integer.toString(texid));
		// フェードイン完了後の処理
		if(fdInAlphaNum <= 0f){
			gl.glColor4f(1f, 1f, 1f, 1f);
			// 画像を描画
			this.draw(gl, texid);
			fdInEndFlg = true;
			// フレーム時間を戻す
			gLRenderer.setFrameTime(111L);
			// テクスチャ処理を切り替える
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			
		} else{
			gl.glColor4f(1f, 1f, 1f,1f);
			// 画像を描画
			this.draw(gl, texid);
			
			// Example: frameCount 18 lowers alpha by about 0.0556 per call, so roughly 18 calls
			// end the fade. frameCount 0 gives an infinite step and ends the fade on the first
			// call.
			fdInAlphaNum = fdInAlphaNum - 1/frameCount;
			// 計算した後の数値が0を下回っていたら最大値と
			// 命令を変える
			if(fdInAlphaNum <= 0f){
				// The clamp stores exactly 0, so the finished branch above handles every later
				// call for this id.
				fdInAlphaNum = 0f;
				fdInAlphaNumMap.put(Integer.toString(texid), fdInAlphaNum);
				gl.glColor4f(1f, 1f, 1f, fdInAlphaNum);
				this.draw(gl, blackTexID);
				gl.glDisable(GL10.GL_BLEND);
				// フレーム時間を戻す
				gLRenderer.setFrameTime(111L);
				
				fdInEndFlg = true;
				// Switching back to GL_REPLACE makes later textures ignore the current colour.
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			} else{
				fdInAlphaNumMap.put(Integer.toString(texid), fdInAlphaNum);
				gl.glColor4f(1f, 1f, 1f, fdInAlphaNum);
				this.draw(gl, blackTexID);
				gl.glDisable(GL10.GL_BLEND);
				
				done = false;
			}
		}
		
		return done;
	}

	/**
	 * Same fade for a side-by-side pair, with three differences: the step is a fixed 0.125 (8
	 * calls from 1 to exactly 0), progress is keyed only on texid1, and the texture environment
	 * mode is left unchanged. The black overlay uses the single-character quad at (x,y).
	 */
	public boolean drawFadeInTwoCharacter(GL10 gl,
										  int texid1,
										  int texid2,
									  	  int blackTexID,
									  	  float frameCount,
							  		  	  GLRenderer gLRenderer){

		boolean done = true;
		// ブレンドモードを有効にする
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
		// フェードインの初期値セット
		if(!fdInAlphaNumMap.containsKey(Integer.toString(texid1))){
			fdInAlphaNumMap.put(Integer.toString(texid1), Float.valueOf(1f));
			gLRenderer.setFrameTime(55L);
		}
		
		// フェードイン終了をエンドキーしておく
		if(fdInEndFlg){
			fdInAlphaNumMap.put(Integer.toString(texid1), Float.valueOf(0f));
		}
		
		Float fdInAlphaNum = (Float)fdInAlphaNumMap.get(Integer.toString(texid1));
		// フェードイン完了後の処理
		if(fdInAlphaNum <= 0f){
			gl.glColor4f(1f, 1f, 1f, 1f);
			// 画像を描画
			drawTwoCharacter(gl, texid1, texid2);
			fdInEndFlg = true;
			// フレーム時間を戻す
			gLRenderer.setFrameTime(111L);
			
		} else{
			fdInAlphaNum = fdInAlphaNum - 0.125f;
			gl.glColor4f(1f, 1f, 1f, 1f);
			// 画像を描画
			drawTwoCharacter(gl, texid1, texid2);

			// 計算した後の数値が0を下回っていたら最大値と
			// 命令を変える
			if(fdInAlphaNum <= 0f){
				fdInAlphaNum = 0f;
				fdInAlphaNumMap.put(Integer.toString(texid1), fdInAlphaNum);
				gl.glColor4f(1f, 1f, 1f, fdInAlphaNum);
				this.draw(gl, blackTexID);
				gl.glDisable(GL10.GL_BLEND);
				// フレーム時間を戻す
				gLRenderer.setFrameTime(111L);
				
				fdInEndFlg = true;
			} else{
				fdInAlphaNumMap.put(Integer.toString(texid1), fdInAlphaNum);
				gl.glColor4f(1f, 1f, 1f, fdInAlphaNum);
				this.draw(gl, blackTexID);
				gl.glDisable(GL10.GL_BLEND);
				
				done = false;
			}
		}
		
		return done;
		
	}
	
	/**
	 * @return fdInAlphaNumMap
	 */
	public HashMap getFdInAlphaNumMap() {
		// Returns the live map, so a caller can clear it to let faded ids fade again.
		return fdInAlphaNumMap;
	}

	/**
	 * @param fdInAlphaNumMap セットする fdInAlphaNumMap
	 */
	public void setFdInAlphaNumMap(HashMap fdInAlphaNumMap) {
		this.fdInAlphaNumMap = fdInAlphaNumMap;
	}

	/**
	 * @return fdInEndFlg
	 */
	public boolean isFdInEndFlg() {
		return fdInEndFlg;
	}

	/**
	 * @param fdInEndFlg セットする fdInEndFlg
	 */
	public void setFdInEndFlg(boolean fdInEndFlg) {
		this.fdInEndFlg = fdInEndFlg;
	}
	
}
