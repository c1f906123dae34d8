package unnamed;

/**
 * Told which city the user picked from the city suggestions.
 */
public interface CitySelectionListener {
    void onCitySelected(String cityName);
}
