package no.talrebex.bysykkel.ui.reportdamage;

public interface ReportDamageConfirmComponent {
  /**
   * ReportDamageConfirmFragmentBase casts generatedComponent() to this type to inject.
   */
  void injectReportDamageConfirmFragment(ReportDamageConfirmFragment fragment);
}
