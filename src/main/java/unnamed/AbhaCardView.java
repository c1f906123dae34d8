package unnamed;

/**
 * The screen behind an ABHA card header row (AbhaCardAbhaAddressHeader): show the card already
 * downloaded, or download it.
 */
public interface AbhaCardView {

    void refreshAbhaProfileViews();

    void downloadAbhaApi();
}
