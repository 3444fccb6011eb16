package no.talrebex.bysykkel.ui.reportdamage;

public interface ReportDamageComponent {
  /**
   * ReportDamageFragmentBase casts generatedComponent() to this type to inject.
   */
  void injectReportDamageFragment(ReportDamageFragment fragment);
}
