package gui;

/**
 * The graphical front end; preprocessing logs under its name.
 */
public class GUI{
}
