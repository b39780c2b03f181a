package ru.dravetra.nagrudnomer;

/**
 * Element type of the product lists that AchivementForm, BallsForm, PopravkiForm and TestList
 * hold; they read none of its members.
 */
public class Product {
}
