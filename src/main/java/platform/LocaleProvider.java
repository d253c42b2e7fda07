package platform;

/**
 * Picks the locale the application shows from the locales it has texts for.
 */
public class LocaleProvider {

  /**
   * Returns the supported locale that best matches the given one: the same locale, else the same
   * language and country ("pt_BR_x" gives "pt_BR"), else the bare language ("es_AR" gives "es"),
   * else the first supported locale of that language ("zh_HK" gives "zh_CN"), else the first
   * supported locale.
   */
  public static String resolveLocale(String locale, String[] supported) {
    String[] parts = locale.split("_");
    String language = parts[0];
    String country = parts.length > 1 ? language + "_" + parts[1] : null;
    String sameLanguage = null;
    for (int i = 0; i < supported.length; i++) {
      if (supported[i].equals(locale)) {
        return supported[i];
      }
    }
    for (int i = 0; i < supported.length; i++) {
      if (supported[i].equals(country)) {
        return supported[i];
      }
    }
    for (int i = 0; i < supported.length; i++) {
      if (supported[i].equals(language)) {
        return supported[i];
      }
      if (sameLanguage == null && supported[i].startsWith(language + "_")) {
        sameLanguage = supported[i];
      }
    }
    if (sameLanguage != null) {
      return sameLanguage;
    }
    return supported.length > 0 ? supported[0] : locale;
  }
}
