/*
 * A plain holder: one package-visible TResult field, read and written directly.
 */
package shop;

import tobject.TResult;

// The rows that FirstTab and SecondTab show, each those that match its own label.
class TabHost {
    TResult result;
}
