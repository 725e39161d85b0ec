package consent;

import com.intermedia.gdprlibrary.GdprDialog;

/**
 * Host of the terms dialog and of ConsentFragment: accepting the terms opens login, a tapped
 * document link is shown in the app.
 */
public interface ConsentListener extends GdprDialog.Callbacks {

    @Override
    void showLoginFragment();

    /**
     * url is the tapped document link, to be shown in ConsentFragment.
     */
    @Override
    void showUrl(String url);

    @Override
    void showToast(String message);
}
