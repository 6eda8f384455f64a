/*
 * Holds a person's name and age with accessors and a printout; main demonstrates dynamic dispatch
 * across SocketBase implementations.
 */
package fendezo;

public class Persoon {

    private String naam = "";
    /**
     * Stays -1 until setLeeftijd is called.
     */
    private int    leeftijd = -1;

    //CONSTRUCTOR:
    public Persoon()    {
    }

    //ACCESSORS:
    public String getName() {
        return (naam);
    }

    public void setName(String new_naam) {
        this.naam = new_naam;
    }

    public int getLeeftijd()    {
        return leeftijd;
    }

    public void setLeeftijd(int _leeftijd)    {
        leeftijd = _leeftijd;
    }

    //METHODS:
    public void PrintBeschrijving()  {
        // Output spans three lines; the explicit newline plus println's own leaves a blank line.
        System.out.println(naam+" is ");
        System.out.println(leeftijd);
        System.out.println(" jaar oud.\n");
    }


    //TEST:
    public static void main(String[] args) {

        SocketBase Socket1 = new NormalSocket();
        Socket1.Send("test message");

        SocketBase Socket2 = new EncrypedSocket();
        Socket2.Send("test message");

        SocketBase Socket3 = new NormalSocketEx();
        Socket3.Send("test message");

        // The runtime class, not the declared NormalSocket type, picks the Send that runs.
        NormalSocket Socket4 = new NormalSocketEx();
        Socket4.Send("test message");

        int SocketType = 0;
        SocketBase Socket = null;
        // SocketType 0 selects NormalSocket; a value outside 0 to 2 would leave Socket null.
        if (SocketType == 0)
            Socket = new NormalSocket();
        else if (SocketType == 1)
            Socket = new EncrypedSocket();
        else if (SocketType == 2)
            Socket = new NormalSocketEx();

        Socket.Send("test");
    }
}
