/*
 * Builds and starts a property animation on one View from values collected through chained
 * setters, each of which stores a from/to pair and returns this. animate plays translation X and Y
 * together in one AnimatorSet with a shared duration. It adds rotation when either rotation value
 * is nonzero, and alpha when both alpha values are above -1. reverse builds the same set with
 * every from/to pair swapped. Start and end events reach the listener only through the translation
 * animator, which is always present.
 */
package jp.obtator.lib.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * アニメーションを簡素化する
 *
 */
public class AnimationSimple{
	private View target;
	/**
	 * Shared by every animator in the set; with the default 0 the animators finish at once at
	 * their end values.
	 */
	private long duration = 0;
	
	/**
	 * Translation defaults to 0 → 0, so a set built without setTranslationX or setTranslationY
	 * still animates translation and holds the view at offset 0.
	 */
	private float translationFromX = 0;
	private float translationToX = 0;
	
	private float translationFromY = 0;
	private float translationToY = 0;
	
	/**
	 * -1 marks alpha as unset: the alpha animator is added only when both values are above -1, so
	 * setAlpha(0, 1) fades in, while setAlpha(-1, 1) or the default leaves alpha untouched.
	 */
	private float alphaFrom = -1;
	private float alphaTo = -1;
	
	/**
	 * Rotation in degrees; 0 → 0 counts as no rotation, so setRotation(0, 0) omits the rotation
	 * holder while setRotation(0, 360) adds a full turn.
	 */
	private int rotationFrom = 0;
	private int rotationTo = 0;
	
	/**
	 * Receives start and end of the translation animator, when non-null.
	 */
	private OnAnimationListener listener = null;

	/**
	 * コンストラクタ
	 * @param view 対象となるView
	 */
	public AnimationSimple(View view) {
		this.target = view;
	}
	
	/**
	 * 長さ（ミリ秒）
	 * @param milliseconds
	 * @return
	 */
	public AnimationSimple setDuration(long milliseconds){
		this.duration = milliseconds;
		return this;
	}
	
	/**
	 * 透明度
	 * @param from
	 * @param to
	 * @return
	 */
	public AnimationSimple setAlpha(float from, float to){
		alphaFrom = from;
		alphaTo = to;
		return this;
	}
	
	/**
	 * 回転
	 * @param from
	 * @param to
	 * @return
	 */
	public AnimationSimple setRotation(int from, int to){
		rotationFrom = from;
		rotationTo = to;
		return this;
	}
	
	/**
	 * 移動(X座標)
	 * @param from
	 * @param to
	 * @return
	 */
	public AnimationSimple setTranslationX(float from, float to){
		translationFromX = from;
		translationToX = to;
		return this;
	}
	
	/**
	 * 移動(Y座標)
	 * @param from
	 * @param to
	 * @return
	 */
	public AnimationSimple setTranslationY(float from, float to){
		translationFromY = from;
		translationToY = to;
		return this;
	}
	
	/**
	 * アニメーションの開始
	 */
	public void animate(){
		ObjectAnimator animX;
		List<Animator> animations = new ArrayList<Animator>();
		
		// Alpha runs as a separate animator because it is optional, and it gets no listener, so
		// its events are not reported.
		if(alphaFrom > -1 && alphaTo > -1){
			animX = ObjectAnimator.ofFloat(target, "alpha", alphaFrom, alphaTo);
			animX.setDuration(this.duration);
			animations.add(animX);
		}
		
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", translationFromX, translationToX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", translationFromY, translationToY);
		

		// Rotation joins the same ObjectAnimator as translation, so the listener attached to this
		// animator covers it as well.
		if(rotationFrom == 0 && rotationTo == 0){
			animX = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY);
		}else{
			PropertyValuesHolder pvhRotaion = PropertyValuesHolder.ofFloat("rotation", rotationFrom, rotationTo);
			animX = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY, pvhRotaion);
		}
		animX.setDuration(duration);
		// Only start and end are forwarded; cancel and repeat are ignored.
		animX.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animator) {
				
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(listener != null)
					listener.onEnd();
				
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}

			@Override
			public void onAnimationStart(Animator animator) {
				if(listener != null)
					listener.onStart();
				
			}
			
		});
		animations.add(animX);

		AnimatorSet set = new AnimatorSet();
		// playTogether starts every collected animator at once; with equal durations they also end
		// together.
		set.playTogether(animations);
		set.start();
	}
	
	/**
	 * アニメーションの巻き戻し
	 */
	public void reverse(){
		// Mirrors animate with each from/to pair swapped, so after animate() a reverse() returns
		// the view to its starting values; it builds fresh animators rather than reversing the
		// ones animate started.
		ObjectAnimator animX;
		List<Animator> animations = new ArrayList<Animator>();
		
		// Same unset test as in animate: both alpha values must be above -1.
		if(alphaFrom > -1 && alphaTo > -1){
			animX = ObjectAnimator.ofFloat(target, "alpha", alphaTo, alphaFrom);
			animX.setDuration(this.duration);
			animations.add(animX);
		}
		
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", translationToX, translationFromX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", translationToY, translationFromY);
		
		if(rotationFrom == 0 && rotationTo == 0){
			animX = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY);
		}else{
			PropertyValuesHolder pvhRotaion = PropertyValuesHolder.ofFloat("rotation", rotationTo, rotationFrom);
			animX = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY, pvhRotaion);
		}
		animX.setDuration(duration);
		animX.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animator) {
				
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(listener != null)
					listener.onEnd();
				
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}

			@Override
			public void onAnimationStart(Animator animator) {
				if(listener != null)
					listener.onStart();
			}
			
		});
		animations.add(animX);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animations);
		set.start();
	}
	
	/**
	 * アニメーションのイベントリスナ
	 *
	 */
	public static interface OnAnimationListener{
		/**
		 * Called from the translation animator's start and end callbacks.
		 */
		public void onStart();
		public void onEnd();
	}
}
