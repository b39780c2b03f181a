/*
 * Holds one employee record as thirteen fields and converts it to and from a String array. Both
 * constructors copy their arguments as given. The one without an id leaves _id at the int default
 * 0 until setID is called. getPersonS and setPersonS use one order: the id as decimal text first,
 * then the text fields in declaration order. An array from getPersonS can therefore be passed back
 * to setPersonS.
 */
package ru.dravetra.nagrudnomer;

//класс записи на сотрудника
public class Person {

    private static final String LOG_TAG = "nagrudnomer1MyLogs";

    /**
     * _id is the only numeric field. Every other field, the birthday included, is kept as text.
     */
    int _id;
    String _codevzvanie;
    String _firstname;
    String _secondname;
    String _lastname;
    String _codegender;
    String _birthday;
    String _personnumber;
    String _codecategory;
    String _codeforce;
    String _comment;
    String _foto_link;
    String _foto_link_small;

    // пустой конструктор
    public Person() {
    }
    // конструктор
    public Person(
            int id,
            String codevzvanie,
            String firstname,
            String secondname,
            String lastname,
            String codegender,
            String  birthday,
            String personnumber,
            String  codecategory,
            String  codeforce,
            String comment,
            String  foto_link,
            String  foto_link_small
            ) {
        _id = id;
        _codevzvanie = codevzvanie;
        _firstname = firstname;
        _secondname = secondname;
        _lastname = lastname;
        _codegender = codegender;
        _birthday = birthday;
        _personnumber = personnumber;
        _codecategory = codecategory;
        _codeforce = codeforce;
        _comment = comment;
        _foto_link = foto_link;
        _foto_link_small = foto_link_small;
    }
    // конструктор
    public Person(String codevzvanie,
                  String firstname,
                  String secondname,
                  String lastname,
                  String codegender,
                  String  birthday,
                  String personnumber,
                  String  codecategory,
                  String  codeforce,
                  String  comment,
                  String  foto_link,
                  String  foto_link_small) {
        _codevzvanie = codevzvanie;
        _firstname= firstname;
        _secondname = secondname;
        _lastname = lastname;
        _codegender = codegender;
        _birthday = birthday;
        _personnumber = personnumber;
        _codecategory = codecategory;
        _codeforce = codeforce;
        _comment = comment;
        _foto_link = foto_link;
        _foto_link_small = foto_link_small;
    }

    public int getID() { return this._id; } // получить id
    public void setID(int id) {this._id = id; } // задать id
    // получить лист
    public String[] getPersonS() {
        // The result always has 13 entries, and a null field stays null in it.
        return new String[]{ Integer.toString(this._id),
                this._codevzvanie,
                this._firstname,
                this._secondname,
                this._lastname,
                this._codegender,
                this._birthday,
                this._personnumber,
                this._codecategory,
                this._codeforce,
                this._comment,
                this._foto_link,
                this._foto_link_small};
    }
    // задать компонент по листу
    public void setPersonS(String[] inR) {
        // inR needs at least 13 entries. A shorter array throws ArrayIndexOutOfBoundsException
        // partway through, after the fields before that point have already been replaced. A
        // non-numeric inR[0] throws NumberFormatException before any field changes.
        this._id = Integer.parseInt(inR[0]);
        this._codevzvanie = inR[1];
        this._firstname = inR[2];
        this._secondname = inR[3];
        this._lastname = inR[4];
        this._codegender = inR[5];
        this._birthday = inR[6];
        this._personnumber = inR[7];
        this._codecategory = inR[8];
        this._codeforce = inR[9];
        this._comment = inR[10];
        this._foto_link = inR[11];
        this._foto_link_small = inR[12];
    }

    /**
     * The body is empty, so calls to it have no effect.
     */
    public void myLog(String log_tag, String msg){
    };

}
