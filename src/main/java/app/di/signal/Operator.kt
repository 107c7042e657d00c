package app.di.signal

// The operator of the scan lines that follow an operator line
data class Operator(val mcc: String, val mnc: String)
