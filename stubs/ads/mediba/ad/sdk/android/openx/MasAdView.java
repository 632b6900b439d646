/*
 * Stand-in for the mediba ad SDK's MasAdView, which no package registry serves: GameBase only
 * declares a field of this type, so it is a plain view that shows no ads.
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.view.View;

public class MasAdView extends View {

	public MasAdView(Context context) {
		super(context);
	}
}
