#!/usr/bin/env python3
"""Build step: pins every resource that res/ defines to its id in the given R.java.

Usage: pin_resources.py <R.java> <res dir>
Writes <res dir>/values/public.xml and <res dir>/values/ids.xml (the ids that layouts and menus
create with @+id, which aapt needs declared before it accepts a pin). Run on a copy of res/.
Fails when res/ defines a resource that R.java does not have, since the code could not reach it.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res = sys.argv[1], sys.argv[2]

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
created_ids = set()
declared_ids = set()
VALUE_TYPES = {"string": "string", "string-array": "array", "integer-array": "array", "array": "array",
               "color": "color", "dimen": "dimen", "style": "style", "attr": "attr"}

for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        full = os.path.join(path, name)
        if kind == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            for el in ET.parse(full).getroot():
                tag = el.tag
                if tag == "item" and el.get("type"):
                    if el.get("type") == "id":
                        declared_ids.add(el.get("name"))
                    defined.add((el.get("type"), el.get("name").replace(".", "_")))
                elif tag == "declare-styleable":
                    for attr in el.findall("attr"):
                        if not attr.get("name").startswith("android:"):
                            defined.add(("attr", attr.get("name")))
                elif tag in VALUE_TYPES:
                    defined.add((VALUE_TYPES[tag], el.get("name").replace(".", "_")))
        else:
            defined.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                created_ids.update(re.findall(r'@\+id/(\w+)', open(full, encoding="utf-8").read()))

for i in created_ids:
    defined.add(("id", i))

missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit("resources not in R.java: " + ", ".join("%s/%s" % m for m in missing))

with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")

with open(os.path.join(res, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(created_ids - declared_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
