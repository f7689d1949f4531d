#!/bin/sh -e
# AAR classes and aapt's R on the class path, then tests.
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
for a in target/aar/*; do unzip -p $a classes.jar >target/c.jar; unzip -qod target/classes target/c.jar; done
aapt package -fmJ target -M src/main/AndroidManifest.xml -S src/main/res -F target/app.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk
javac -d target/classes target/online/eldefen/app/R.java
mvn test "$@"
