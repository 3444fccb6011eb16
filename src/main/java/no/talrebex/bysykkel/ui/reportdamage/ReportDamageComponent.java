package no.talrebex.bysykkel.ui.reportdamage;

public interface ReportDamageComponent {
  /**
   * ReportDamageFragmentBase casts O() to this type to inject.
   */
  void injectReportDamageFragment(ReportDamageFragment fragment);
}
