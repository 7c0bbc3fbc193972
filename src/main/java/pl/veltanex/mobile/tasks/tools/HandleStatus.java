/*
 * Turns a server HTTP status code into a typed exception carrying a user-facing Polish message.
 * The bad-call and version-mismatch codes raise VersionException, and the login,
 * device-assignment, blocking and user-limit codes raise AuthException. Code 520 raises
 * ServerUnavailableException, and every other code raises ServerErrorException. Every path throws,
 * so callers invoke it only after deciding the response is not a success.
 */
package pl.veltanex.mobile.tasks.tools;

import android.util.Log;

import pl.veltanex.mobile.exceptions.AuthException;
import pl.veltanex.mobile.exceptions.ServerErrorException;
import pl.veltanex.mobile.exceptions.ServerUnavailableException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.exceptions.VersionException;

public class HandleStatus {
    /**
     * Logs the code first, then picks the exception. A success code such as 200 falls into the
     * last branch and is reported as unknown with the code appended, as "... Kod: 200".
     */
    public static void handleStatus(int statusCode) throws SyncException {
        Log.i("sync", "server response: " + statusCode);

        if (statusCode == 400) {
            throw new VersionException("Nieprawidłowe wywołanie");
        } else if (statusCode == 401) {
            throw new AuthException("Brak autoryzacji !\nBłędny login lub hasło?");
        } else if (statusCode == 404) {
            throw new ServerErrorException("Błąd komunikacji z serwerem. Czy na pewno wpisano poprawny adres ?");
        } else if (statusCode == 420 || statusCode == 421) {
            throw new VersionException("Niepoprawna wersja programu - powiadom serwis!");
        } else if (statusCode == 422) {
            throw new AuthException("Brak autoryzacji - urządzenie nie jest przypisane do tego użytkownika !");
        } else if (statusCode == 423) {
            throw new AuthException("Brak autoryzacji - synchronizacja dla tego użytkownika została zablokowana !");
        } else if (statusCode == 499) {
            throw new AuthException("Przekroczono dozwoloną liczbę użytkowników");
        } else if (statusCode == 500) {
            throw new ServerErrorException("Błąd serwera !");
        } else if (statusCode == 503) {
            throw new ServerErrorException("Błąd serwera - usługa tymczasowo niedostępna !");
        } else if (statusCode == 520) {
            // 520 is the only code mapped to ServerUnavailableException, so a caller can catch a
            // temporary server refresh apart from other server errors.
            throw new ServerUnavailableException("Trwa odświeżanie danych na serwerze. Nie można teraz zsynchronizować. Spróbuj ponownie za kilka minut.");
        } else if (statusCode == 521) {
            throw new ServerErrorException("Synchronizacja przyrostowa nie jest możliwa. Spróbuj wykonać pełną synchronizację.");
        } else if (statusCode == 522) {
            throw new ServerErrorException("Przekroczono dopuszczalną liczbę użytkowników. Spróbuj za kilka minut.");
        } else {
            throw new ServerErrorException("Nieznany błąd. Kod: " + statusCode);
        }
    }

}
