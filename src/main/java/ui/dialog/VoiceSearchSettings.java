/*
 * Decides whether voice search is offered and caches that answer in the Storage passed to the
 * constructor. isEnabled reads the VOICE_SEARCH_ENABLED flag through getCachedValue. On a cache
 * miss, computeValue derives the flag by matching the app language against the server-supplied
 * voice search languages and writes it back, so later calls return the stored byte without asking
 * the server parameters again. FlagCodec does the one-byte encoding.
 */
package ui.dialog;

import app.core.AppContext;
import app.io.Storage;
import app.voicesearch.ServerControlledParameters;
import app.voicesearch.VoiceSearchLanguage;
import app.voicesearch.VoiceSearchLanguages;

public class VoiceSearchSettings implements VoiceSearchGate {

   private static final Object DEFAULT_LANGUAGE= "en";

   private boolean hasLanguage(String localeCode) {
      return findLanguage(localeCode) != null;
   }

   private VoiceSearchLanguage findLanguage(String language) {
      // A bare "en" is compared as "en_US"; any other code, such as "de", is compared exactly as
      // given.
      if (language.equals(DEFAULT_LANGUAGE)) {
         language = language + "_US";
      }

      VoiceSearchLanguages serverParams = ServerControlledParameters.getLanguages();
      VoiceSearchLanguage[] capabilities = serverParams.getLanguages();

      // Returns the first entry whose language code equals the adjusted code, or null when none
      // match or the list is empty.
      for (int i = 0; i < capabilities.length; i++) {
         VoiceSearchLanguage capability = capabilities[i];

         if (capability.getLanguageCode().equals(language))
            return capability;
      }

      return null;
   }

   private Storage cache;


   private boolean readFlag(String key) {
      // Decodes the cached one-byte value; the cached array must be non-empty.
      return FlagCodec.isTrue(getCachedValue(key));
   }


   private byte[] getCachedValue(String key) {
      // A miss computes the value and stores it before returning, so each key is computed at most
      // once while the storage keeps it.
      byte[] data= cache.get(key);
      if (data == null) {
         data= computeValue(key);
         cache.put(key, data);
      }

      return data;
   }


   private byte[] computeValue(String key) {
      // Only two keys are known: VOICE_SEARCH_ENABLED, derived from the language, and
      // VOICE_SEARCH_SIDE_KEY, always false. Any other key yields null.
      return key.equals("VOICE_SEARCH_ENABLED") ? FlagCodec.encode(hasLanguage(AppContext.getLanguage()))
            : key.equals("VOICE_SEARCH_SIDE_KEY") ? FlagCodec.encode(false) : null;
   }


   @Override
   public boolean isEnabled() {
      return readFlag("VOICE_SEARCH_ENABLED");
   }


   public VoiceSearchSettings(Storage cache) {
      this.cache= cache;
   }
}
