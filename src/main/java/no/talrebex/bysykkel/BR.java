package no.talrebex.bysykkel;

/**
 * Binding variable ids, as the data binding compiler writes them. The bindings' setters pass these
 * numbers to notifyPropertyChanged; setVariable compares against the constants here.
 */
public class BR {
  public static final int _all = 0;
  public static final int selectedIcon = 1;
  public static final int markerColor = 2;
  public static final int unselectedIcon = 3;
  public static final int markerDrawable = 4;
  public static final int reportDamageViewModel = 5;
  public static final int message = 6;
  public static final int dockActionViewModel = 7;
  public static final int tripStateSummaryViewModel = 9;
  public static final int viewModel = 10;
}
