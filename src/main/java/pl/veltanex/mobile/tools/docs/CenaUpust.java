/*
 * Bundles a price, a discount and a text value; the two-argument constructor sets the text to an
 * empty string. The fields are package-private, so same-package code can change them directly.
 */
package pl.veltanex.mobile.tools.docs;

class CenaUpust
{

    double cena;
    double upust;
    String bezopu;

    public CenaUpust(double cena, double upust)
    {
        this(cena, upust, "");
    }

    public CenaUpust(double cena, double upust, String bezopu)
    {
        this.cena = cena;
        this.upust = upust;
        this.bezopu = bezopu;
    }

    public double getCena()
    {
        return cena;
    }

    public double getUpust()
    {
        return upust;
    }

    public String getBezOpu()
    {
        return bezopu;
    }
}
