package pl.veltanex.mobile.fiscal;

import java.util.ArrayList;
import java.util.List;

/**
 * A checked exception that carries twelve boolean device status flags, all false when it is
 * constructed. Code that throws it sets the flags it has detected through the setters before
 * throwing. Code that catches it reads single flags through the getters, or calls
 * getListaProblemow to get a readable Polish message for each flag that is set. The flags are
 * independent, so any combination may be set at once.
 */
public class FiscalException extends Exception {
    /**
     * Each flag is written only by its setter. It is read by its getter and, for every flag except
     * modulTrybFisklany, by getListaProblemow.
     */
    private boolean modulTylkoDoOdczytu;
    private boolean modulTrybFisklany;
    private boolean pamiecBrakMiejscaNaTowarStawki;
    private boolean pamiecMaloWolnejPamieci;
    private boolean zaleglyDokumentDoWydrukowania;
    private boolean zablokowanoTowarNaParagonie;
    private boolean brakWyswietlaczaKlienta;
    private boolean brakPapieru;
    private boolean awariaDrukarki;
    private boolean uniewaznionoParagon;
    private boolean zaleglyRaportDobowy;
    private boolean zatrzymanoWydruk;

    /**
     * Neither constructor sets a flag, so a flag is seen by catchers only if it is set after
     * construction and before the throw.
     */
    public FiscalException(String detailMessage) {
        super(detailMessage);
    }

    public FiscalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public boolean isModulTylkoDoOdczytu() {
        return modulTylkoDoOdczytu;
    }

    public boolean isModulTrybFisklany() {
        return modulTrybFisklany;
    }

    public boolean isPamiecBrakMiejscaNaTowarStawki() {
        return pamiecBrakMiejscaNaTowarStawki;
    }

    public boolean isPamiecMaloWolnejPamieci() {
        return pamiecMaloWolnejPamieci;
    }

    public boolean isZaleglyDokumentDoWydrukowania() {
        return zaleglyDokumentDoWydrukowania;
    }

    public boolean isZablokowanoTowarNaParagonie() {
        return zablokowanoTowarNaParagonie;
    }

    public boolean isBrakWyswietlaczaKlienta() {
        return brakWyswietlaczaKlienta;
    }

    public boolean isBrakPapieru() {
        return brakPapieru;
    }

    public boolean isAwariaDrukarki() {
        return awariaDrukarki;
    }

    public boolean isUniewaznionoParagon() {
        return uniewaznionoParagon;
    }

    public boolean isZaleglyRaportDobowy() {
        return zaleglyRaportDobowy;
    }

    public void setAwariaDrukarki(boolean awariaDrukarki) {
        this.awariaDrukarki = awariaDrukarki;
    }

    public void setBrakPapieru(boolean brakPapieru) {
        this.brakPapieru = brakPapieru;
    }

    public void setBrakWyswietlaczaKlienta(boolean brakWyswietlaczaKlienta) {
        this.brakWyswietlaczaKlienta = brakWyswietlaczaKlienta;
    }

    public void setModulTrybFisklany(boolean modulTrybFisklany) {
        this.modulTrybFisklany = modulTrybFisklany;
    }

    public void setModulTylkoDoOdczytu(boolean modulTylkoDoOdczytu) {
        this.modulTylkoDoOdczytu = modulTylkoDoOdczytu;
    }

    public void setPamiecBrakMiejscaNaTowarStawki(boolean pamiecBrakMiejscaNaTowarStawki) {
        this.pamiecBrakMiejscaNaTowarStawki = pamiecBrakMiejscaNaTowarStawki;
    }

    public void setPamiecMaloWolnejPamieci(boolean pamiecMaloWolnejPamieci) {
        this.pamiecMaloWolnejPamieci = pamiecMaloWolnejPamieci;
    }

    public void setUniewaznionoParagon(boolean uniewaznionoParagon) {
        this.uniewaznionoParagon = uniewaznionoParagon;
    }

    public void setZablokowanoTowarNaParagonie(boolean zablokowanoTowarNaParagonie) {
        this.zablokowanoTowarNaParagonie = zablokowanoTowarNaParagonie;
    }

    public void setZaleglyDokumentDoWydrukowania(boolean zaleglyDokumentDoWydrukowania) {
        this.zaleglyDokumentDoWydrukowania = zaleglyDokumentDoWydrukowania;
    }

    public void setZaleglyRaportDobowy(boolean zaleglyRaportDobowy) {
        this.zaleglyRaportDobowy = zaleglyRaportDobowy;
    }

    public boolean isZatrzymanoWydruk() {
        return zatrzymanoWydruk;
    }

    public void setZatrzymanoWydruk(boolean zatrzymanoWydruk) {
        this.zatrzymanoWydruk = zatrzymanoWydruk;
    }

    /**
     * Builds a new list on each call by checking the flags in a fixed order, which differs from
     * the field order, and adding one message per set flag. modulTrybFisklany has no check here,
     * so it shows up only through its getter. If no checked flag is set, the list is empty.
     * Example: with brakPapieru and zaleglyRaportDobowy set, the list holds "Brak papieru"
     * followed by "Zaległy raport dobowy do wydrukowania".
     */
    public List<String> getListaProblemow() {
        List<String> result = new ArrayList<String>();
        if (this.isAwariaDrukarki()) result.add("Awaria drukarki");
        if (this.isModulTylkoDoOdczytu()) result.add("Moduł fiskalny jest w trybie tylko do odczytu.");
        if (this.isBrakPapieru()) result.add("Brak papieru");
        if (this.isBrakWyswietlaczaKlienta()) result.add("Awaria drukarki");
        if (this.isPamiecBrakMiejscaNaTowarStawki()) result.add("Brak miejsca w pamięci towarów i stawek");
        if (this.isPamiecMaloWolnejPamieci()) result.add("Mało wolnej pamięci");
        if (this.isZaleglyRaportDobowy()) result.add("Zaległy raport dobowy do wydrukowania");
        if (this.isZaleglyDokumentDoWydrukowania()) result.add("Zaległy dokument do wydrukowania");
        if (this.isZablokowanoTowarNaParagonie()) result.add("Zablokowano towar na paragonie");
        if (this.isUniewaznionoParagon()) result.add("Paragon został unieważniony");
        if (this.isZatrzymanoWydruk()) result.add("Wydruk został zatrzymany");
        return result;
    }
}
